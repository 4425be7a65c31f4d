package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Fills the gap after every item of a linear RecyclerView with a colour. orientation is the
 * list's, in LinearLayoutManager terms: VERTICAL leaves size pixels below each row, HORIZONTAL
 * to the right of each column.
 */
public class DividerDecoration extends DividerItemDecoration {

    /**
     * size is in pixels; colorRes is a colour resource.
     */
    public DividerDecoration(Context context, int orientation, int size, int colorRes) {
        super(orientation, new ColorDrawable(ContextCompat.getColor(context, colorRes)), size);
    }
}
