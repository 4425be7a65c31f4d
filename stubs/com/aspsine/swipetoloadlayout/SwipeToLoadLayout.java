/*
 * Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout.SwipeToLoadLayout), which is not
 * served. A plain version of the library's load-more half: the footer child (a SwipeTrigger and
 * SwipeLoadMoreTrigger) sits below the target child; pulling up past the end of the target, or
 * setLoadingMore(true), moves the content up by the footer height and starts loading;
 * setLoadingMore(false) completes and, 200 ms later, resets. There is no refresh header.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Content moves by setting the offset and laying out again at once, so states change with no
 * scroll animation, unlike the library, which animates each move between positions.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
    private static final int STATUS_LOADING_MORE = 2;
    private static final int STATUS_LOAD_MORE_COMPLETE = 3;
    private static final int COMPLETE_TO_DEFAULT_DELAY = 200;
    private static final float DRAG_RATIO = 0.5f;

    private OnLoadMoreListener loadMoreListener;
    private View targetView;
    private View footerView;
    private boolean loadMoreEnabled = true;
    private int status = STATUS_DEFAULT;
    private int offset;
    private float downY;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            status = STATUS_DEFAULT;
            setOffset(0);
            footer().onReset();
        }
    };

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeTrigger && child instanceof SwipeLoadMoreTrigger) {
                footerView = child;
            } else if (targetView == null) {
                targetView = child;
            }
        }
    }

    /**
     * This stand-in has no refresh header, so refreshing is never enabled.
     */
    public void setRefreshEnabled(boolean enable) {
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    public void setLoadingMore(boolean loadingMore) {
        if (footerView == null) {
            return;
        }
        if (loadingMore) {
            if (!loadMoreEnabled || status != STATUS_DEFAULT) {
                return;
            }
            footer().onPrepare();
            setOffset(footerView.getMeasuredHeight());
            footer().onMove(-offset, false, true);
            startLoadingMore();
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_LOAD_MORE_COMPLETE;
            footer().onComplete();
            handler.postDelayed(resetRunnable, COMPLETE_TO_DEFAULT_DELAY);
        }
    }

    private void startLoadingMore() {
        status = STATUS_LOADING_MORE;
        ((SwipeLoadMoreTrigger) footerView).onLoadMore();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private SwipeTrigger footer() {
        return (SwipeTrigger) footerView;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    private boolean canSwipe() {
        return loadMoreEnabled && footerView != null && targetView != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canSwipe() || status != STATUS_DEFAULT) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer's y is recorded, whereas the library follows the active
                // pointer when secondary pointers go down or up.
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startSwipe(event);
        }
        return false;
    }

    private boolean startSwipe(MotionEvent event) {
        if (downY - event.getY() > touchSlop && !targetView.canScrollVertically(1)) {
            status = STATUS_SWIPING_TO_LOAD_MORE;
            footer().onPrepare();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canSwipe() && status == STATUS_DEFAULT;
            case MotionEvent.ACTION_MOVE:
                if (status == STATUS_DEFAULT && canSwipe()) {
                    startSwipe(event);
                }
                if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    setOffset(Math.max(0, (int) ((downY - event.getY()) * DRAG_RATIO)));
                    footer().onMove(-offset, false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    if (offset >= footerView.getMeasuredHeight()) {
                        footer().onRelease();
                        setOffset(footerView.getMeasuredHeight());
                        startLoadingMore();
                    } else {
                        status = STATUS_DEFAULT;
                        setOffset(0);
                        footer().onReset();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (targetView != null) {
            targetView.layout(left, top - offset, left + targetView.getMeasuredWidth(), bottom - offset);
        }
        if (footerView != null) {
            footerView.layout(left, bottom - offset, left + footerView.getMeasuredWidth(),
                    bottom - offset + footerView.getMeasuredHeight());
        }
    }
}
