/*
 * Binds one page section to a card that shows an optional background image, a foreground image, an
 * optional sub-icon, a title and an optional subtitle. The constructor builds the image
 * transformations once and looks up the child views, and each bindContent call reuses both.
 * Whether the section has a background URL decides the layout: with none, the background, hover
 * and placeholder views are hidden and the foreground is corner-cropped; otherwise those views are
 * shown and the foreground and sub-icon go through CropCircleTransformation.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;

public class BackgroundHolder2 extends BaseViewHolder {
    private ImageView backgroundView;
    private View hoverView;

    private ImageView foregroundView;
    private ImageView subIconView;

    private TextView titleView;
    private TextView subTitleView;
    private View placeholderView;

    /**
     * Created once in the constructor and reused for every foreground and sub-icon load in the
     * background branch of bindContent.
     */
    private CropCircleTransformation blurTransform;
    private com.bumptech.glide.load.resource.bitmap.CenterCrop circleCrop;

    private CornerTransform cornerTransform;

    public BackgroundHolder2(View itemView) {
        super(itemView);

        blurTransform = new CropCircleTransformation(context);
        circleCrop = new com.bumptech.glide.load.resource.bitmap.CenterCrop(context);

        // The corner radius is 10dp converted to pixels for the current screen and truncated by
        // the int cast; at a density of 2.0 it becomes 20 px.
        cornerTransform = new CornerTransform(context,
                                              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                                                              context.getResources().getDisplayMetrics()),
                                              0,
                                              CornerTransform.CornerType.ALL);

        backgroundView = (ImageView) itemView.findViewById(R.id.ivBg);
        hoverView = itemView.findViewById(R.id.hoverView);
        foregroundView = (ImageView) itemView.findViewById(R.id.ivFg);
        placeholderView = itemView.findViewById(R.id.placeholder);
        subIconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        subTitleView = (TextView) itemView.findViewById(R.id.tvSubTitle);
    }

    @Override
    protected void bindContent() {
        String bgUrl = section.getBackground();

        // A null or empty background URL selects the layout with no background, which hides the
        // background, hover and placeholder views.
        if (TextUtils.isEmpty(bgUrl)) {
            backgroundView.setVisibility(View.GONE);
            hoverView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);

            foregroundView.setBackgroundResource(R.drawable.corner_solid_white);
            // Glide applies the transformations in array order, so the image is center-cropped
            // first and its corners are then rounded.
            com.bumptech.glide.Glide.with(context).load(section.getForeground()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{circleCrop, cornerTransform}).into(foregroundView);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            hoverView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
            // The background image is loaded with no transformation, and the hover and placeholder
            // views are made visible around it.
            com.bumptech.glide.Glide.with(context).load(bgUrl).into(backgroundView);

            foregroundView.setBackgroundResource(R.drawable.round_solid_white);
            com.bumptech.glide.Glide.with(context).load(section.getForeground()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{blurTransform}).into(foregroundView);

            // The sub-icon is only handled when a background is present, and it is hidden when its
            // URL is null or empty.
            String subIconUrl = section.getSubForeground();
            if (TextUtils.isEmpty(subIconUrl)) {
                subIconView.setVisibility(View.GONE);
            } else {
                subIconView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(subIconUrl).bitmapTransform(new com.bumptech.glide.load.Transformation[]{blurTransform}).into(subIconView);
            }
        }

        titleView.setText(section.getTitle());

        String subTitle = section.getSubTitle();
        // A missing subtitle is hidden rather than set to empty text, so its view takes no space.
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }
    }
}
