/*
 * Image view that measures as a square whose side is the larger of the width and height from the
 * parent measurement, and records that a measurement has happened.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    boolean measured;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // A 120 by 80 result becomes 120 by 120; the parent's size limits are not applied again,
        // so the square can exceed them.
        width = width < height ? height : width;
        setMeasuredDimension(width, width);

        // Set after the first measure pass and never cleared.
        measured = true;
    }


}
