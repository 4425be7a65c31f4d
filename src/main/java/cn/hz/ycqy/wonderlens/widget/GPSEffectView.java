/*
 * Draws two expanding, fading rings of the primary colour as a repeating pulse, with the second
 * ring starting 400 ms after the first. A linear ValueAnimator counts from 0 to 2000 over 2000 ms,
 * so its value is the time in ms within each cycle. updateCircles turns that time into a radius
 * fraction and an alpha for each ring and asks for a redraw. Radii grow along a cubic Bezier
 * easing curve solved in cubicBezier, and onDraw scales them to half the view's width. start and
 * stop run and cancel the endless loop.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.hz.ycqy.wonderlens.R;

public class GPSEffectView extends View {
    private Paint paint;
    private ValueAnimator animator;
    private int color;
    /**
     * 20% of full opacity, 255 * 0.2 = 51, so a ring starts at paint alpha 51 and fades toward 0.
     */
    private int maxAlpha = (int) (255 * 0.2F);
    private final float ringDuration = 1000;
    private final float secondRingStart = 400;
    /**
     * 1400, so the second ring runs from 400 to 1400 ms in each 2000 ms cycle.
     */
    private final float secondRingEnd = secondRingStart + ringDuration;
    private float radius1;
    private float radius2;
    private float alpha1;
    private float alpha2;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public GPSEffectView(Context context) {
        super(context);
        // The listener must exist before initAnimator registers it, so every constructor assigns
        // it first.
        updateListener = animation -> updateCircles(animation);
        initAnimator();
    }

    public GPSEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateListener = animation -> updateCircles(animation);
        initAnimator();
    }

    public GPSEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateListener = animation -> updateCircles(animation);
        initAnimator();
    }

    private void updateCircles(ValueAnimator animator) {
        float time = (float) animator.getAnimatedValue();
        //1.updateValues
        if (time <= ringDuration) {
            radius1 = ease(time);
            alpha1 = 1f - time / ringDuration;
        } else {
            radius1 = 0;
            alpha1 = 0;
        }

        // Ring two follows the same curve shifted by 400 ms, so at 900 ms it is also halfway
        // through its fade.
        if (time >= secondRingStart && time <= secondRingEnd) {
            radius2 = ease(time - secondRingStart);
            alpha2 = 1f - ((time - secondRingStart) / ringDuration);
        } else {
            radius2 = 0;
            alpha2 = 0;
        }
        //2.refresh
        if (time <= secondRingEnd) {
            invalidate();
        }
    }

    private void initAnimator() {
        color = getResources().getColor(R.color.primary);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // A linear run from 0 to 2000 over 2000 ms makes each animated value equal to the elapsed
        // ms.
        animator = ValueAnimator.ofFloat(0, 2000);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Maps elapsed ms within a ring to a 0 to 1 radius fraction through the curve with control
     * points (0, 0) and (0.5, 1). At 1000 ms x is 1, the solved parameter is 1 and the result is
     * 1, a full-size ring.
     */
    public float ease(float time) {
        float current = time / ringDuration;
        return (float) cubicBezier(current, 0, 0, 0.5f, 1);
    }

    // solves the cubic for the curve parameter at x, then evaluates y
    public float cubicBezier(float x, float x1, float y1, float x2, float y2) {
        // a, b and c are the t^3, t^2 and t coefficients of the curve's x polynomial with end
        // points 0 and 1. z moves x across, so the roots of a t^3 + b t^2 + c t + z are the curve
        // parameter. For ease's arguments a = -0.5, b = 1.5 and c = 0.
        double a = 1 + 3 * x1 - 3 * x2;
        double b = 3 * x2 - 6 * x1;
        double c = 3 * x1;
        double z = -x;
        double result1 = -1;
        double result2 = -1;
        double result3 = -1;
        double pi = Math.PI * 2;
        // q and p describe the depressed cubic after the substitution t = u - b/(3a). The sign of
        // q^2 + p^3 tells whether there is one real root, a repeated root or three real roots.
        double q = (b * c / (6d * a * a))
                - (b * b * b / (27d * a * a * a))
                - (z / (2d * a));
        double p = (c / (3 * a)) - (b * b) / (9 * a * a);
        double discriminant = (q * q) + (p * p * p);

        // One real root, from Cardano's formula; taking signum times the cube root of the absolute
        // value keeps each cube root real for negative arguments.
        if (discriminant > 0) {
            double sqrt = Math.sqrt(discriminant);
            result1 = (-b / (3 * a)) +
                    Math.signum(q + sqrt) *
                            Math.pow(Math.abs(q + sqrt), 1d / 3d)
                    + Math.signum(q - sqrt) *
                    Math.pow(Math.abs(q - sqrt), 1d / 3d);
        } else if (discriminant == 0) {
            double uv = Math.signum(q) *
                    Math.pow(Math.abs(q), 1d / 3d);
            result1 = ((-b) / (3 * a)) + 2 * uv;
            result2 = ((-b) / (3 * a)) - uv;
        } else {
            // Three real roots, from the trigonometric form: angle/3, then the same shifted by
            // plus and minus 2π/3.
            double angle = Math.acos(q / Math.pow(-p, 3d / 2d));
            result1 = ((-b / (3 * a))) +
                    (2 * Math.sqrt(-p)) *
                            Math.cos(angle / 3d);
            result2 = ((-b) / (3 * a)) +
                    (2 * Math.sqrt(-p)) *
                            Math.cos((angle + pi) / 3d);
            result3 = ((-b / (3 * a))) +
                    (2 * Math.sqrt(-p)) *
                            Math.cos((angle - pi) / 3d);
        }

        // The first root inside [0, 1] is used. If none lies there, the parameter stays 0 and the
        // result is 0. For x = 1 the roots are 1 and 1 ± √3, so only 1 qualifies.
        double chosenResult = 0;
        if (result1 >= 0 && result1 <= 1) {
            chosenResult = result1;
        } else if (result2 >= 0 && result2 <= 1) {
            chosenResult = result2;
        } else if (result3 >= 0 && result3 <= 1) {
            chosenResult = result3;
        }

        // Evaluates the curve's y polynomial, with end points 0 and 1, at the chosen parameter.
        return (float) ((1d - chosenResult) *
                (1d - chosenResult) *
                (1d - chosenResult) * 0 +
                3 * (1d - chosenResult) *
                        (1d - chosenResult) *
                        chosenResult * y1 +
                3 * (1d - chosenResult) *
                        (chosenResult * chosenResult) * y2 +
                chosenResult * chosenResult *
                        chosenResult * 1);
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        // Resets the radii to 0 and the alphas to 1 without calling invalidate, so the last frame
        // stays on screen until the next draw.
        animator.cancel();
        radius1 = 0;
        alpha1 = 1;
        radius2 = 0;
        alpha2 = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates and the full ring radius come from half the canvas width.
        float max = canvas.getWidth() * 0.5f;
        paint.setAlpha( (int) (alpha1 * maxAlpha));
        canvas.drawCircle(max, max, radius1 * max, paint);
        paint.setAlpha((int) (alpha2 * maxAlpha));
        canvas.drawCircle(max, max, radius2 * max, paint);
    }

}
