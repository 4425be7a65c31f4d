/*
 * Binds an icon image, title and description from a section. When the section supplies a positive
 * display width and height, the icon is resized to those sizes in dp after the next layout pass.
 * bindContent writes the sizes into fields, and the one-shot sizeListener reads them later,
 * removing itself before it applies them.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class IconHolder extends BaseViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private int displayWidth;
    private int displayHeight;

    private ViewTreeObserver.OnGlobalLayoutListener sizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // applyDimension converts dp to pixels using the screen density, and the int cast
            // drops any fraction. Example: 48 dp at density 2.0 gives 96 px, and 45 dp at density
            // 1.5 gives 67.5, kept as 67.
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayWidth, dm);
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayHeight, dm);
            iconView.setLayoutParams(layoutParams);
        }
    };

    public IconHolder(View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
    }

    @Override
    protected void bindContent() {
        com.bumptech.glide.Glide.with(context).load(section.getImage()).into(iconView);
        titleView.setText(section.contentAsString());
        descriptionView.setText(section.getSubContent());

        // The height is only read when the width is positive.
        if ((displayWidth = section.getWidthDisplay()) > 0 && (displayHeight = section.getHeightDisplay()) > 0) {
            // Sizing waits for the next global layout, and the listener uses whatever values the
            // two fields hold when it fires. If either size is not positive, no listener is added
            // and the icon keeps its layout size.
            iconView.getViewTreeObserver().addOnGlobalLayoutListener(sizeListener);
        }
    }
}
