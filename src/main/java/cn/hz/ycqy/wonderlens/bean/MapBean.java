/*
 * Builds a record from the cursor's current row, reading the modeId and style columns; the cursor
 * must already be on a row.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.database.Cursor;

public class MapBean {
    public MapBean(Cursor cursor){
        modeId = cursor.getInt(cursor.getColumnIndex("modeId"));
        style = cursor.getString(cursor.getColumnIndex("style"));
    }
    public int modeId;
    public String style;
}
