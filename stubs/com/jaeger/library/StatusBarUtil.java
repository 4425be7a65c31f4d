/*
 * Stand-in for StatusBarUtil (com.jaeger.library.StatusBarUtil), which is not served: the same
 * status-bar colouring as the library, for Lollipop and later only.
 */
package com.jaeger.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Below Lollipop every method does nothing, whereas the library also handles KitKat with a
 * translucent status flag and an added status-bar-sized view.
 */
public class StatusBarUtil {
    private static final int DEFAULT_STATUS_BAR_ALPHA = 112;
    private static final String TRANSLUCENT_VIEW_TAG = "statusbarutil_translucent_view";
    private static final int TAG_KEY_HAVE_SET_OFFSET = -123;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /**
     * Colours the status bar with color darkened by statusBarAlpha (0 keeps the colour as is).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
        }
    }

    /**
     * Lays the content under a transparent status bar covered by a translucent black view, and
     * moves needOffsetView (may be null) down by the status bar height, once.
     */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        addTranslucentView(activity, DEFAULT_STATUS_BAR_ALPHA);
        if (needOffsetView != null) {
            Object haveSetOffset = needOffsetView.getTag(TAG_KEY_HAVE_SET_OFFSET);
            if (haveSetOffset != null && (Boolean) haveSetOffset) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + getStatusBarHeight(activity),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
            needOffsetView.setTag(TAG_KEY_HAVE_SET_OFFSET, true);
        }
    }

    private static void addTranslucentView(Activity activity, int statusBarAlpha) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View translucentView = contentView.findViewWithTag(TRANSLUCENT_VIEW_TAG);
        if (translucentView == null) {
            translucentView = new View(activity);
            translucentView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            translucentView.setTag(TRANSLUCENT_VIEW_TAG);
            contentView.addView(translucentView);
        } else if (translucentView.getVisibility() == View.GONE) {
            translucentView.setVisibility(View.VISIBLE);
        }
        translucentView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId == 0 ? 0 : context.getResources().getDimensionPixelSize(resourceId);
    }

    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) ((color >> 16 & 0xff) * a + 0.5);
        int green = (int) ((color >> 8 & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
