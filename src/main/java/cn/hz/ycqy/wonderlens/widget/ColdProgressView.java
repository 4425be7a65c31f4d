/*
 * Draws a filled pie slice that shrinks from a full circle to nothing over a cooldown, and reports
 * the seconds left. startCooling animates progressAngle from 360 to 0. Each frame stores the value
 * and invalidates, so onDraw redraws the slice. getColdDuration converts the remaining angle back
 * into seconds using durationMs.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

public class ColdProgressView extends View {

    Paint paint;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private ValueAnimator animator;
    /**
     * Cooldown length in milliseconds; it is also the scale for converting the angle back to
     * seconds.
     */
    private int durationMs = 15000;//15s
    private float progressAngle = 0;

    public ColdProgressView(Context context) {
        super(context);
        updateListener = this::applyAnimatedValue;
        initPaint();
    }

    public ColdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateListener = this::applyAnimatedValue;
        initPaint();
    }

    public ColdProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateListener = this::applyAnimatedValue;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.mask_white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc ends at 270 degrees (the top of the view) and sweeps back by progressAngle, as a
        // wedge from the center: an angle of 90 fills from 9 o'clock to 12 o'clock.
        canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), 270 - progressAngle, progressAngle, true, paint);
    }

    private void applyAnimatedValue(ValueAnimator animation) {
        progressAngle = (Float) animation.getAnimatedValue();
        invalidate();
    }

    public void startCooling(Animator.AnimatorListener listener) {
        animator = ValueAnimator.ofFloat(360, 0);
        animator.addUpdateListener(updateListener);
        // When the "guide_scan" preference is not set, the duration is 0, so the animation jumps
        // straight to 0 and there is no cooldown.
        if (!PrefsStore.getInstance(getContext()).getBooleanOrFalse("guide_scan")) {
            animator.setDuration(0);
        } else {
            animator.setDuration(durationMs);
        }
        animator.start();
    }

    public int getColdDuration() {
        // For example, 15000 ms with 180 degrees left gives 15000 * 180 / 360 / 1000 = 7.5, which
        // rounds to 8 seconds.
        return Math.round(durationMs * progressAngle / 360.0f / 1000.0f);
    }

    // seconds
    public void setColdDuration(int duration) {
        // Changing this during an animation changes what getColdDuration reports, but not the
        // length of the animator that is already running.
        durationMs = duration * 1000;
    }
}
