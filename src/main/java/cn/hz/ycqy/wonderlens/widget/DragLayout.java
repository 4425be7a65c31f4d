/*
 * Vertical drag sheet with two children: a content view behind, and a ScrollView laid over it that
 * can be dragged between an expanded top and a collapsed top. onFinishInflate takes child 0 and
 * child 1. onLayout lays both out full size and, while the content view sits at 0, moves the
 * ScrollView down to expandedTop or up to collapsedTop according to dragState. Touches go through
 * onInterceptTouchEvent into a ViewDragHelper. Its callback redirects a grab on the content view
 * to the ScrollView, keeps it between the two tops and, on release, settles it at one end and
 * notifies the listener.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.hz.ycqy.wonderlens.util.DensityUtil;

public class DragLayout extends ViewGroup {

    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 0.1f, new DragCallback());
    ScrollView scrollView;
    /**
     * Changed only in settleView and read by onLayout, so a relayout keeps the sheet collapsed or
     * expanded.
     */
    int dragState;//0:expand 1:collapse
    private int headerOffset;
    /**
     * The vertical clamp keeps the ScrollView between collapsedTop and expandedTop, so expandedTop
     * must not be smaller than collapsedTop.
     */
    int expandedTop;
    private int collapsedTop;
    private View contentView;
    float downY;
    private int contentHeight;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The header stays 50dp visible above the bottom when expanded, and the collapsed sheet
        // stops 70dp from the top.
        headerOffset = DensityUtil.dip2px(context, 50);
        collapsedTop = DensityUtil.dip2px(context, 70);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Drags are considered only while the ScrollView is scrolled to its very top; otherwise it
        // keeps scrolling its own content.
        if(scrollView.getScrollY() == 0) {
            // At rest at either end, DOWN is fed to the drag helper but passed on. MOVE is taken
            // unless the finger goes up, which is left to the children. An UP with no movement is
            // passed on so that taps reach the children.
            if((scrollView.getTop() == collapsedTop ||
                    scrollView.getTop() == expandedTop) && scrollView.getScrollY() == 0) {
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = ev.getY();
                    Log.e("draglayout", "onInterceptTouchEvent: downY" + downY);
                    dragHelper.processTouchEvent(ev);
                    return false;
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    float moveY = ev.getY();
                    Log.e("draglayout", "onInterceptTouchEvent: move" + moveY);
                    return !(moveY < downY);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("draglayout", "onInterceptTouchEvent: up" + ev.getY());
                    if(ev.getY() == downY) {
                        return false;
                    }
                }
            }
            // In any other case while scrolled to the top, including mid-drag positions, the
            // gesture is taken so that onTouchEvent drives the drag.
            intercept = true;
        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //content layout
        if (contentView.getTop() == 0) {
            // While the content view sits at 0, both children are reset to full size at the origin
            // before the offsets below are applied.
            contentView.layout(0, 0, right - left, bottom - top);
        } else {
            contentView.layout(0, contentView.getTop(), right - left, contentView.getBottom());
        }

        //scrollview layout
        if (contentView.getTop() == 0) {
            scrollView.layout(0, 0, right - left, bottom - top);
        } else {
            // Otherwise the ScrollView keeps its current dragged top and bottom and only its width
            // is refreshed.
            scrollView.layout(0, scrollView.getTop(), right - left, scrollView.getBottom());
        }

        if (contentView.getTop() == 0) {
            contentHeight = contentView.getMeasuredHeight();
            // Example: a content height of 800 px with a 50dp header at density 3 (150 px) puts
            // the ScrollView top at 650, which becomes expandedTop.
            scrollView.offsetTopAndBottom(contentHeight - headerOffset);
            expandedTop = scrollView.getTop();
            if (dragState == 1) {
                // Continuing the example: a 70dp collapsedTop is 210 px, so the offset is 210 -
                // 650 = -440.
                scrollView.offsetTopAndBottom(collapsedTop - expandedTop);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        scrollView = (ScrollView) getChildAt(1);
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("vie1", "view1 onTouch: " + event.getY() + "," + event.getAction());
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("drag", "onTouchEvent: " + event.getY());
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the gesture stream coming to the drag helper after an
        // intercept.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the parent's own specs, and the layout always takes the full spec size,
        // whatever the children measure.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in settleView; each invalidate schedules another
        // frame until settling stops.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child == contentView) {
                // Starts dragging the ScrollView instead, and returns false so that the content
                // view is not captured itself.
                dragHelper.captureChildView(scrollView, pointerId);
                return false;
            }
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int top, int dy) {
            // Horizontal movement is pinned at 0.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Example: with expandedTop 650 and collapsedTop 210, a proposed top of 700 becomes
            // 650 and a top of 100 becomes 210.
            if (top > expandedTop) {//expanded position
                top = expandedTop;
            }
            if (top < collapsedTop)
                top = collapsedTop;//collapsed position
            return top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            settleView(releasedChild, yvel);
        }
    }

    private void settleView(View releasedChild, float yvel) {
        // A release with zero vertical velocity leaves the ScrollView where the finger lifted.
        if (yvel != 0) {
            int finalTop = 0;
            int top = scrollView.getTop();
            if (dragState == 0) {
                // From expanded, moving up more than 10 px collapses the sheet: with expandedTop
                // 650, a top of 635 (15 px) collapses it and 645 snaps back.
                if (expandedTop - top > 10) {
                    finalTop = collapsedTop;
                } else
                    finalTop = expandedTop;
            } else {
                // From collapsed, staying within 10 px of collapsedTop keeps it collapsed: with
                // collapsedTop 210, a top of 215 stays, while 225 expands.
                if (top - collapsedTop < 10) {
                    finalTop = collapsedTop;
                } else
                    finalTop = expandedTop;
            }
            if (top != finalTop) {
                if (finalTop == expandedTop) {
                    dragState = 0;
                    if (dragListener != null) {
                        // The listener gets 2 for expand and 1 for collapse, a different encoding
                        // from dragState's 0 and 1. It fires only when the view actually has to
                        // move.
                        dragListener.onDragStateChanged(2);
                    }
                } else {
                    if (dragListener != null) {
                        dragListener.onDragStateChanged(1);
                    }
                    dragState = 1;
                }
                // Keeps the current left and animates to finalTop; computeScroll carries the
                // motion to completion.
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
                invalidate();
            }
        }
    }

    public interface OnDragChangeListener {
        void onDragStateChanged(int stat);
    }

    public OnDragChangeListener dragListener;

    public void setOnDragChange(OnDragChangeListener listener) {
        this.dragListener = listener;
    }
}
