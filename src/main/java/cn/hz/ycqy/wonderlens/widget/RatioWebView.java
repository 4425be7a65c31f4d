/*
 * Web view with the same width-times-ratio height rule as the image view, but with scrolling shut
 * off: scrollTo and scrollBy do nothing, and overScrollBy reports no over-scroll. The height is
 * forced only after setRatio supplies a value other than -1.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RatioWebView extends WebView {

    private float ratio = -1;

    public RatioWebView(Context context) {
        super(context);
    }

    public RatioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Once a ratio is set, a 400px width with ratio 0.5 yields an exact height of 200; -1
        // leaves the incoming height spec untouched.
        super.onMeasure(widthMeasureSpec,
                ratio == -1 ? heightMeasureSpec
                        : MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY));
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        requestLayout();
    }

    /**
     * Empty override, so scroll requests leave the page at its current offset.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public void scrollBy(int x, int y) {
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returning false tells the caller that no over-scroll clamping occurred.
        return false;
    }
}
