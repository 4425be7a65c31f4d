/*
 * A two-label sliding switch: a white rounded thumb half the view wide is drawn behind two
 * inflated text labels, dragged by touch and then animated to the left (closed) or right (open)
 * end. Measuring sets the travel range and snaps the thumb to the side that matches isOpen. Touch
 * moves thumbX between minX and maxX, and progress (thumbX / maxX) sets the blend of both label
 * colours. The open state changes either when an animation finishes, which notifies the
 * SwitchListener, or silently through setState, and it is kept in saved instance state.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class ModeSwitch extends FrameLayout {

    /**
     * Given in dp here and converted to pixels in the constructor; it insets the thumb from every
     * edge and is also the closed thumb position.
     */
    private int padding = 4;
    /**
     * startX is where the thumb sat when the current gesture began; it is reset after each
     * release, cancel, animation end and layout so that the next drag starts from the thumb's real
     * position.
     */
    private int startX = padding, deltaX = 0;
    private int minX, maxX;

    private boolean slideable = true;

    private Rect bounds, thumbRect;
    private RectF thumbRectF;
    private Paint paint = new Paint();

    private int downX, moveX, thumbX;
    private boolean isOpen;

    private SwitchListener switchListener;

    /**
     * Runs from near 0 at the closed end to 1 at maxX and is the weight used to blend the label
     * colours.
     */
    private float progress;
    private TextView leftText, rightText;
    private int textColorOn, textColorOff;

    public ModeSwitch(Context context) {
        this(context, null);
    }

    public ModeSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeSwitch(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        paint.setAntiAlias(true);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
        LayoutInflater.from(context).inflate(R.layout.text_layout, this, true);

        leftText = (TextView) findViewById(R.id.tv1);
        rightText = (TextView) findViewById(R.id.tv2);
        textColorOn = getResources().getColor(R.color.text_black);
        // The label under the white thumb is shown in the dark colour and the other in white, as
        // set up in updateTextColors.
        textColorOff = 0xffffffff;
    }

    public void setLabels(String label1, String label2) {
        leftText.setText(label1);
        rightText.setText(label2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Defaults are raw pixels, 280 by 140, unless the spec is EXACTLY or a smaller AT_MOST; a
        // width below the height becomes twice the height, e.g. an exact 100 by 200 turns into 400
        // by 200.
        int width = measureDimension(280, widthMeasureSpec);
        int height = measureDimension(140, heightMeasureSpec);
        width = width < height ? 2 * height : width;
        setMeasuredDimension(width, height);
        updateLayout();
    }

    /**
     * Runs on every measure, rebuilds the rectangles and puts the thumb at the end given by
     * isOpen, so any drag position is discarded.
     */
    public void updateLayout() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        thumbRect = new Rect();
        thumbRectF = new RectF();
        bounds = new Rect(0, 0, width, height);
        minX = padding;
        // The thumb is half the width wide, so its left edge travels from padding to the middle; a
        // width of 280 gives maxX 140.
        maxX = width / 2;
        if (isOpen) {
            thumbX = maxX;
            progress = 1;
        } else {
            thumbX = padding;
            progress = 0;
        }
        startX = thumbX;
        updateTextColors();
    }

    public int measureDimension(int max, int measureSpec) {
        int defaultMax = max;//default value
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                defaultMax = size;
                break;
            case MeasureSpec.AT_MOST:
                defaultMax = Math.min(defaultMax, size);
                break;
        }
        return defaultMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the thumb is drawn here, as the labels are child views; with radius half the
        // thumb's height its ends are fully round.
        int radius = bounds.height() / 2 - padding;
        thumbRect.set(thumbX, padding, thumbX + bounds.width() / 2 - padding, bounds.height() - padding);
        thumbRectF.set(thumbRect);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(thumbRectF, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable)
            return super.onTouchEvent(event);
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                deltaX = moveX - downX;
                // Clamped to the range minX to maxX; e.g. startX 4 dragged by 200 with maxX 140
                // stops at 140.
                int currentX = startX + deltaX;
                if (currentX > maxX)
                    currentX = maxX;
                if (currentX < minX)
                    currentX = minX;
                if (currentX < minX || currentX > maxX)
                    return true;
                thumbX = currentX;
                progress = thumbX * 1.0f / maxX;
                updateTextColors();
                invalidateView();
                break;
            case MotionEvent.ACTION_UP:
                int delta = (int) (event.getRawX() - downX);
                startX = thumbX;
                // toClose means the thumb rests in the left half. A tap (under 6 px of travel)
                // toggles away from that side, so at the left end it opens; a drag settles to the
                // nearer end, so with maxX 140 a release at 100 opens and one at 50 closes.
                boolean toClose = startX <= maxX / 2;
                boolean end = Math.abs(delta) < 6 ? toClose : !toClose;
                animateTo(end);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends the thumb back to the end matching the current state.
                startX = thumbX;
                animateTo(isOpen);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * invalidate must run on the UI thread; from other threads postInvalidate queues the redraw
     * there.
     */
    private void invalidateView() {
        if (Looper.getMainLooper() == Looper.myLooper())
            invalidate();
        else
            postInvalidate();
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Animates thumbX over 500 ms from where it is now. isOpen and the listener change only at the
     * end, and only if the thumb reached the end opposite the current state, so animating to the
     * current side reports nothing.
     */
    public void animateTo(boolean open) {
        ValueAnimator animator = ValueAnimator.ofInt(thumbX, open ? maxX : minX);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (int) animation.getAnimatedValue();
                progress = thumbX * 1.0f / maxX;
                updateTextColors();
                invalidateView();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isOpen && thumbX == minX) {
                    if (switchListener != null)
                        switchListener.onSwitchClosed();
                    isOpen = false;
                } else if (!isOpen && thumbX == maxX) {
                    if (switchListener != null)
                        switchListener.onSwitchOpened();
                    isOpen = true;
                }
                startX = thumbX;
            }
        });
    }

    /**
     * Jumps straight to the given side with no animation and no SwitchListener call.
     */
    public void setState(boolean open) {
        this.isOpen = open;
        updateLayout();
        invalidateView();
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isOpen = bundle.getBoolean("isOpen");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under instanceState next to isOpen, and
        // onRestoreInstanceState unwraps the same keys before passing the state on.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }

    private void updateTextColors() {
        // At progress 0 the left label gets textColorOn and the right white; at 1 they have
        // swapped.
        leftText.setTextColor(android.support.v4.graphics.ColorUtils.blendARGB(textColorOn, textColorOff, progress));
        rightText.setTextColor(android.support.v4.graphics.ColorUtils.blendARGB(textColorOff, textColorOn, progress));
    }

    public interface SwitchListener {
        void onSwitchOpened();

        void onSwitchClosed();
    }

}
