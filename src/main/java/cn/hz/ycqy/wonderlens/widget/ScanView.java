/*
 * Scanning frame overlay. It inflates a layout holding a progress bar, draws four rounded white
 * corner brackets around its edges, and drives the bar from 0 to 100 over a duration the caller
 * gives. start must run before getRemainingTime, since that method reads the duration and unit
 * stored by start and the progress the animator keeps updating. startExitAnimation plays a
 * shrink-and-fade that hides the view when it ends. The bracket path is rebuilt in onLayout only
 * when the bounds change, and onDraw just strokes it.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.hz.ycqy.wonderlens.R;

import java.util.concurrent.TimeUnit;

public class ScanView extends FrameLayout {
    private Path path;
    private Paint paint;
    private RectF rect;
    /**
     * Corner radius and stroke width are both 2dp, converted to pixels in init.
     */
    private float cornerRadius;
    private float strokeWidth;

    private ProgressBar progressBar;

    /**
     * Last value from 0 to 100 reported by the animator; getRemainingTime scales the duration by
     * it.
     */
    private int progress;
    private long duration;
    private TimeUnit timeUnit;

    private AnimationSet animationSet;


    public ScanView(Context context) {
        super(context);
        init();
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs on every animator frame and copies the animated int into both the field and the
     * inflated progress bar.
     */
    private void updateProgress(ValueAnimator anim) {
        progress = (Integer) anim.getAnimatedValue();
        progressBar.setProgress(progress);
    }

    private void init() {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        path = new Path();
        rect = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // FrameLayout skips onDraw by default; clearing this flag lets the corner path be drawn.
        setWillNotDraw(false);

        LayoutInflater.from(getContext()).inflate(R.layout.scan_progress_layout, this, true);
        // Must follow the inflation, because the bar lives in scan_progress_layout, which is
        // attached to this view.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // false lets each child keep its own interpolator, so the anticipate curve applies only to
        // the scale. The 500 ms duration set on the set is applied to both children.
        animationSet = new AnimationSet(false);

        animationSet.setDuration(500);
        // Shrinks from full size to zero around the view's center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AnticipateInterpolator());
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the view hidden afterwards, since a view animation without fill-after
                // restores the drawn state once it completes.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public long getRemainingTime(TimeUnit timeUnit) {
        // Converts the unfinished share of the duration into the caller's unit. For 10 seconds at
        // progress 40 it returns 10*60/100 = 6 seconds; the integer division truncates, so
        // progress 67 also gives 6.
        return timeUnit.convert(duration * (100 - progress) / 100, this.timeUnit);
    }

    public void startExitAnimation() {
        startAnimation(animationSet);
    }

    public void start(long duration, TimeUnit timeUnit, Animator.AnimatorListener listener) {
        // Resets progress so a restarted scan reports the full duration as remaining before the
        // first frame arrives.
        progress = 0;

        this.duration = duration;
        this.timeUnit = timeUnit;

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        // The animator takes milliseconds, so durations in finer units are truncated.
        animator.setDuration(timeUnit.toMillis(duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress(animation);
            }
        });
        // The caller's listener sees the start, end and cancel of the progress run, not of the
        // exit animation.
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes the path built by the last layout whose bounds changed; before that layout the
        // path is empty.
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Unchanged bounds keep the existing path, so it is not rebuilt on every layout pass.
        if (!changed) {
            return;
        }

        // The drawing area is inset by one stroke width on each side so the stroke is not clipped
        // at the view edge; a 306px view with a 3px stroke gives a width of 300 and a gridWidth of
        // 100.
        int width = (int) (right - left - strokeWidth * 2);
        int height = (int) (bottom - top - strokeWidth * 2);

        // Each side is split into thirds. The outer thirds carry bracket segments and the middle
        // third stays empty, so each bracket runs from a one-third point, around its corner, to
        // the next one-third point.
        int gridWidth = width / 3;
        int gridHeight = height / 3;

        // rewind clears the segments but keeps the path's storage for reuse.
        path.rewind();

        path.moveTo(strokeWidth, strokeWidth + gridHeight);
        path.lineTo(strokeWidth, strokeWidth + cornerRadius);

        rect.set(strokeWidth, strokeWidth, strokeWidth + cornerRadius * 2, strokeWidth + cornerRadius * 2);
        // Angles run clockwise from the positive x-axis, so 180 to 270 turns from the left edge
        // onto the top edge. forceMoveTo true starts the arc as its own contour, which lines up
        // because the preceding line ends at the arc's start point.
        path.arcTo(rect, 180, 90, true);

        path.lineTo(strokeWidth + gridWidth, strokeWidth);
        // moveTo jumps over the middle third of the top edge, leaving the gap between the two top
        // brackets.
        path.moveTo(strokeWidth + gridWidth * 2, strokeWidth);
        path.lineTo(strokeWidth + width - cornerRadius, strokeWidth);

        rect.set(strokeWidth + width - cornerRadius * 2, strokeWidth, strokeWidth + width, strokeWidth + cornerRadius * 2);
        // 270 through 360 turns the top-right corner onto the right edge.
        path.arcTo(rect, 270, 90, true);

        path.lineTo(strokeWidth + width, strokeWidth + gridHeight);
        // Jumps over the middle third of the right edge.
        path.moveTo(strokeWidth + width, strokeWidth + gridHeight * 2);
        path.lineTo(strokeWidth + width, strokeWidth + height - cornerRadius);

        rect.set(strokeWidth + width - cornerRadius * 2, strokeWidth + height - cornerRadius * 2, strokeWidth + width, strokeWidth + height);
        // 0 through 90 turns the bottom-right corner onto the bottom edge.
        path.arcTo(rect, 0, 90, true);

        path.lineTo(strokeWidth + gridWidth * 2, strokeWidth + height);
        // Jumps over the middle third of the bottom edge, walking right to left.
        path.moveTo(strokeWidth + gridWidth, strokeWidth + height);
        path.lineTo(strokeWidth + cornerRadius, strokeWidth + height);

        rect.set(strokeWidth, strokeWidth + height - cornerRadius * 2, strokeWidth + cornerRadius * 2, strokeWidth + height);
        // 90 through 180 turns the bottom-left corner up onto the left edge, whose segment ends at
        // the two-thirds point.
        path.arcTo(rect, 90, 90, true);

        path.lineTo(strokeWidth, strokeWidth + gridHeight * 2);
    }
}
