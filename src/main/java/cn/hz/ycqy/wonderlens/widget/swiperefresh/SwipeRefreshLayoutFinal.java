/*
 * Pull-to-refresh layout that decides whether a pull may start by checking scrollable views found
 * among its descendants, and that lets horizontal drags pass through to its children. It reads an
 * optional spinner color from its styled attributes. It keeps its own reference to the refresh
 * listener so it can fire that listener when a refresh is started in code, and it can schedule
 * that start after a delay on a handler.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.hz.ycqy.wonderlens.R;

import java.util.ArrayList;
import java.util.List;

public class SwipeRefreshLayoutFinal extends SwipeRefreshLayout {

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private boolean intercepting;
    private float downX;
    private int touchSlop;
    /**
     * Created with the looper of the thread that constructs the view, so delayed refreshes run on
     * that thread.
     */
    private Handler handler = new Handler();

    /**
     * Filled when the layout finishes inflating; canChildScrollUp reads it.
     */
    private List<View> scrollableChildren = new ArrayList<>();

    public SwipeRefreshLayoutFinal(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public SwipeRefreshLayoutFinal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayoutFinal);
        // Index 0 is the first attribute of the styleable; without it, the default color scheme
        // stays.
        if (ta.hasValue(0)) {
            int color = ta.getColor(0, Color.BLACK);
            setColorSchemeColors(color);
        }
        ta.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Start refresh and notify the refresh listener
     */
    final void startRefresh() {
        // The superclass setRefreshing only shows the spinner, so the listener is called here
        // directly.
        setRefreshing(true);
        if (refreshListener != null) refreshListener.onRefresh();
    }

    public void findScrollableChildren(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Only view groups are inspected. A scrollable container is kept and not searched
            // further, while any other group is searched recursively.
            if (child instanceof ViewGroup) {
                if (child instanceof ScrollView
                        || child instanceof ListView
                        || child instanceof GridView
                        || child instanceof RecyclerView) {
                    scrollableChildren.add(child);
                } else {
                    findScrollableChildren((ViewGroup) child);
                }
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // With no children found this returns false, so a pull can always begin; otherwise, any
        // visible child that can still scroll up blocks it.
        for (View view : scrollableChildren) {
            if (view.isShown() && ViewCompat.canScrollVertically(view, -1)) {
                return true;
            }
        }
        return false;
    }

    public void startRefreshDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, 500);
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findScrollableChildren(this);
    }


    /**
     * Once the horizontal move exceeds the touch slop, stop intercepting until the next
     * down event so that children can handle the horizontal gesture
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                final float xDiff = Math.abs(curX - downX);
                // Once set, the flag stays true until the next down event, so the rest of the
                // gesture is not intercepted here. For example, with a slop of 16 px, a down at x
                // 100 and a move to x 120 give a difference of 20, which exceeds 16.
                if (intercepting || xDiff > touchSlop) {
                    intercepting = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                MotionEvent retEvent = MotionEvent.obtain(ev);
                downX = retEvent.getX();
                retEvent.recycle();
                intercepting = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }
}
