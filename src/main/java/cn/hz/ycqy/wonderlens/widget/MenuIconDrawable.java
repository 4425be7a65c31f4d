/*
 * Wraps another drawable and paints a filled red circle over it in a chosen corner while the badge
 * is switched on. Bounds, intrinsic size, alpha and colour filter go to the wrapped icon, so the
 * wrapper lays out exactly like it, and the dot is placed from those same bounds at draw time.
 * Until setBadgeSize is called, radius and inset stay 0, so a visible badge draws nothing. Each
 * setter calls invalidateSelf so the host redraws.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A toolbar icon with a red dot badge in one of its corners. The badge starts hidden and has no
 * size until setBadgeSize.
 */
public class MenuIconDrawable extends Drawable {

    private final Drawable icon;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeVisible;
    private float badgeRadius;
    private float badgeInset;
    /**
     * Any horizontal value other than LEFT puts the dot at the right edge, and any vertical value
     * other than BOTTOM at the top.
     */
    private int badgeGravity = Gravity.TOP | Gravity.RIGHT;

    public MenuIconDrawable(Context context, Drawable icon) {
        this.icon = icon;
        badgePaint.setColor(Color.RED);
    }

    /**
     * radiusDp is the dot's radius; insetDp is how far its edge stays inside the icon's corner.
     */
    public void setBadgeSize(int radiusDp, int insetDp, DisplayMetrics metrics) {
        // Converted to pixels by density: radiusDp 4 at density 2 gives 8 px.
        badgeRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, metrics);
        badgeInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, insetDp, metrics);
        invalidateSelf();
    }

    /**
     * A Gravity corner, e.g. Gravity.TOP | Gravity.RIGHT.
     */
    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidateSelf();
    }

    public void setBadgeVisible(boolean visible) {
        // Redraws only when the visibility really changes.
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Without this the icon keeps its own bounds and would draw apart from the badge.
        icon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
        if (badgeVisible) {
            Rect bounds = getBounds();
            int horizontal = badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = badgeGravity & Gravity.VERTICAL_GRAVITY_MASK;
            // The centre sits inset plus radius in from the chosen edges: bounds 0..48, inset 2
            // and radius 4 at top right give cx 42 and cy 6.
            float cx = horizontal == Gravity.LEFT
                    ? bounds.left + badgeInset + badgeRadius
                    : bounds.right - badgeInset - badgeRadius;
            float cy = vertical == Gravity.BOTTOM
                    ? bounds.bottom - badgeInset - badgeRadius
                    : bounds.top + badgeInset + badgeRadius;
            canvas.drawCircle(cx, cy, badgeRadius, badgePaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        // The dot fades together with the icon; the colour filter below reaches only the icon, so
        // the dot keeps its red.
        badgePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The anti-aliased dot is blended over the icon, so partial transparency is reported
        // whatever the icon is.
        return PixelFormat.TRANSLUCENT;
    }
}
