/*
 * Draws an on/off switch as a rounded track whose colour blends from grey to green and a white
 * thumb, both driven by one position from 0 to 1. A tap flips isOpen at once, animates position
 * toward the new end over 200 ms and calls the listener straight away, not when the animation
 * ends. setState cancels any running animation and jumps to the end value without calling the
 * listener. onDraw reads only position, so while animating the picture lags isOpen.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb that slides across when tapped. Only a
 * tap tells the listener; setState changes the state quietly.
 */
public class SlideSwitch extends View implements View.OnClickListener {

    /**
     * Told when the user turns the switch on (open) or off (close).
     */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpen;
    /**
     * 0 is fully off and 1 fully on; animated between on a tap.
     */
    private float position;
    private SlideListener listener;
    private ValueAnimator animator;

    public SlideSwitch(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean isOpen) {
        // Cancelled first, or a tap animation still running would keep overwriting position after
        // the jump.
        if (animator != null) {
            animator.cancel();
        }
        this.isOpen = isOpen;
        position = isOpen ? 1 : 0;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        isOpen = !isOpen;
        // Starting from the current position rather than an end lets a second tap mid-slide
        // reverse from where the thumb is.
        animator = ValueAnimator.ofFloat(position, isOpen ? 1 : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // Fires before the slide finishes, with the new state already in isOpen.
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 x 30 dp; resolveSize takes that under UNSPECIFIED, caps it under AT_MOST and
        // yields to an EXACTLY size.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as corner radius makes both ends of the track semicircles.
        float radius = height / 2f;

        paint.setColor(blend(COLOR_OFF, COLOR_ON, position));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb stays a fifteenth of the height inside the track: at 30 px high, radius 15 and
        // inset 2 give a thumb radius of 13.
        float inset = height / 15f;
        float thumbRadius = radius - inset;
        // The centre travels from left + radius to left + width - radius: width 50, height 30 and
        // position 0.5 give left + 25.
        float cx = left + radius + (width - 2 * radius) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    /**
     * Linear per channel; the int cast truncates, and Color.rgb returns an opaque colour. fraction
     * 0 gives from, 1 gives to.
     */
    private static int blend(int from, int to, float fraction) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.rgb(r, g, b);
    }
}
