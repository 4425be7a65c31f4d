/*
 * Image view whose height can be forced to a multiple of its measured width. setRatio stores the
 * factor and requests layout, and onMeasure then swaps the height spec for an exact one. While the
 * ratio stays at -1, the parent's height spec passes through unchanged.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

    private float ratio = -1;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A 300px width with ratio 0.75 gives an EXACTLY spec of 225; the product is truncated by
        // the int cast.
        super.onMeasure(widthMeasureSpec,
                ratio == -1 ? heightMeasureSpec
                        : MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY));
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        requestLayout();
    }
}
