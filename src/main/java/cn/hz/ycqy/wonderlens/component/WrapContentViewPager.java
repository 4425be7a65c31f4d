/*
 * Makes a ViewPager take the height of its tallest child. When the parent's height spec is not
 * EXACTLY, onMeasure measures every child at the content width with no height limit, keeps the
 * largest height plus vertical padding, caps it under AT_MOST, and passes the result to ViewPager
 * as an exact height.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height wraps its tallest page instead of filling the parent, so it can sit in
 * a scrolling list.
 */
public class WrapContentViewPager extends ViewPager {

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height given by the parent is kept.
        if (mode != MeasureSpec.EXACTLY) {
            int height = 0;
            // Children get the pager's width minus horizontal padding, never below zero. For
            // example, 1080 minus 16 and 16 gives 1048.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height lets each child report its natural height, not one bounded
                // by the parent.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            // Under AT_MOST the parent's limit still holds. A 900 px tallest page under a 600 px
            // limit gives 600.
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // Making the height EXACTLY keeps ViewPager from growing back to fill the parent.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
