/*
 * The item builds its views in code: a 48 dp square icon centred in the frame, with a small badge
 * at the top corner. The badge starts hidden and only setUnreadCount shows or hides it. Callers
 * change the item only through setUnreadCount, setClickListener and setIconColorFilter.
 */
package cn.hz.ycqy.wonderlens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Toolbar action view for the recent-pages menu item: the recents icon with a red badge holding
 * the unread count. The badge hides at zero.
 */
public class MenuItemView extends FrameLayout {

    private final ImageView iconView;
    private final TextView badgeView;

    public MenuItemView(Context context) {
        super(context);
        int size = dp(48);
        setMinimumWidth(size);
        setMinimumHeight(size);

        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_menu_recent_history);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, new LayoutParams(size, size, Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(dp(16));
        badgeView.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        // A radius of 8 dp is half the 16 dp badge height. A one-digit count with the 16 dp
        // minimum width is therefore a circle, and longer counts stretch it into a pill.
        badge.setCornerRadius(dp(8));
        badgeView.setBackground(badge);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END);
        badgeParams.topMargin = dp(6);
        badgeParams.rightMargin = dp(6);
        addView(badgeView, badgeParams);
        badgeView.setVisibility(View.GONE);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates it. For example, 6 dp at density
        // 2.625 is 15.75, which becomes 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * A tap anywhere on the item.
     */
    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setUnreadCount(int count) {
        // Zero and negative counts both hide the badge, and the old text stays until the next
        // positive count. Large counts are shown in full and widen the badge.
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the icon, not the badge; null clears the tint.
     */
    public void setIconColorFilter(ColorFilter filter) {
        // Only the icon gets the filter, so the badge keeps its red and white.
        iconView.setColorFilter(filter);
    }
}
