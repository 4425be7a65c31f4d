/*
 * Base view for an animated radar. It owns a one-shot animator whose current value is stored in
 * progress and triggers a redraw, plus shared fields and a dp conversion for subclasses. The
 * animator is built in every constructor but never started here, so progress stays at 0.5 until a
 * subclass starts it.
 */
package cn.hz.ycqy.wonderlens.widget.radarview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatedRadarView extends View {

    protected float phase = 0;
    protected float offset = 0;
    protected float progress = 0.5f;
    protected ValueAnimator animator;

    protected boolean canClickAnimation = false;

    public AnimatedRadarView(Context context) {
        super(context);
        this.initAnimator();
    }

    public AnimatedRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAnimator();
    }

    public AnimatedRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAnimator();
    }

    private void initAnimator() {
        // Runs from 0.2 to 1 over 600 ms, easing in and out, once per start.
        animator = ValueAnimator.ofFloat(0.2f, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(600);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress(animation);
            }
        });
    }

    /**
     * Called on each animation frame; postInvalidate requests a redraw and may also be called off
     * the UI thread.
     */
    private void updateProgress(ValueAnimator animation) {
        //获取当前最新的总进度float
        progress = (Float) animation.getAnimatedValue();
        // 重绘
        postInvalidate();
    }

    protected int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The cast truncates: 10 dp at density 2.75 gives 27.5, stored as 27 px.
        int pxToDp = (int) (dp * scale);

        return pxToDp;
    }

    public void setCanClickAnimation(boolean canClickAnimation) {
        this.canClickAnimation = canClickAnimation;
    }
}
