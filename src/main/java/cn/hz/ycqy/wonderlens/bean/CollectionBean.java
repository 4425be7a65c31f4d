/*
 * Builds one collection record from the current row of a database cursor. The caller must move the
 * cursor onto a row before constructing it, and each column named in the constructor must exist in
 * the query result.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.database.Cursor;

/**
 * 我的影像表对象
 */
public class CollectionBean {
    public int modeId;
    public int relativeStep;
    public int nodeId;
    public int revealTime;
    public String thumbImage;
    public String detail;

    public CollectionBean(Cursor cursor) {
        modeId = cursor.getInt(cursor.getColumnIndex("modeId"));
        relativeStep = cursor.getInt(cursor.getColumnIndex("relativeStep"));
        nodeId = cursor.getInt(cursor.getColumnIndex("nodeId"));
        revealTime = cursor.getInt(cursor.getColumnIndex("revealTime"));
        thumbImage = cursor.getString(cursor.getColumnIndex("thumbImage"));
        detail = cursor.getString(cursor.getColumnIndex("detail"));
    }
}
