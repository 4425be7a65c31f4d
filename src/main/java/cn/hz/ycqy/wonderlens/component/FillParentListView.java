/*
 * List view that measures the full height of its content so it can sit inside a scrolling parent.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FillParentListView extends ListView {
    public FillParentListView(Context context) {
        super(context);
    }

    public FillParentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillParentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the list take every row's height; the shift
        // keeps the size within the bits MeasureSpec keeps for size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // 执行这一句后,该ListView将不会显示滚动条
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
