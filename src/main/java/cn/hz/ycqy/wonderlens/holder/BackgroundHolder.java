/*
 * Shows a section's background image in a clickable ImageView whose height follows the section's
 * aspect ratio. The size is computed by resizeToRatio in two places: once after the first global
 * layout, and again on every bind. The bind-time call changes nothing while the parent still has
 * no measured width. bindContent stores the click function and secondaryType that
 * onBackgroundClick later reads, so clicks depend on a prior bind.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BoundActivity;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;

public class BackgroundHolder extends BaseViewHolder {
    private ImageView backgroundView;
    private PageData.Function onClick;
    private String secondaryType;

    /**
     * One-shot listener that removes itself before resizing, so later layout passes, including the
     * one its own setLayoutParams causes, don't run it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            resizeToRatio();
        }
    };

    private View.OnClickListener clickListener = v -> onBackgroundClick(v);

    public BackgroundHolder(View itemView) {
        super(itemView);

        backgroundView = (ImageView) itemView.findViewById(R.id.ivBackground);
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        backgroundView.setOnClickListener(clickListener);
    }

    // Scales the view height to the section's aspect ratio, optionally narrowing the width first.
    private void resizeToRatio() {
        View parent = (View) backgroundView.getParent();
        // Usable width is the parent's width minus its horizontal padding. A missing parent gives
        // 0, which returns without change, as does a holder not yet bound to a section.
        int parentWidth = parent == null ? 0
                : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (parentWidth <= 0 || section == null) {
            return;
        }

        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        int originWidth = section.getWidth();
        int originHeight = section.getHeight();
        float widthRelative = section.getWidthRelative();

        // A zero source width is skipped to avoid dividing by zero. Example: parentWidth 1000 and
        // a 400x300 source give height 750 when widthRelative is 0. With widthRelative 0.5 they
        // give width 500 and height 500*300/400 = 375.
        if (originWidth != 0) {
            if (widthRelative == 0) {
                params.height = (int) (1F * parentWidth * originHeight / originWidth);
            } else {
                params.width = (int) (widthRelative * parentWidth);
                params.height = params.width * originHeight / originWidth;
            }
            backgroundView.setLayoutParams(params);
        }
    }

    private void onBackgroundClick(View v) {
        // The map branch casts context to Activity, so the holder must be built with an Activity
        // context for this click to work.
        if ("map".equals(secondaryType)) {
            eventBus.post(new OrderedStringPair("lens_image_map", "0"));
            BoundActivity.start((Activity) context, section.getMapTitle(), section.getMarkPoints(), section.getLocations());
        } else {
            if (onClick != null) {
                eventBus.post(onClick);
            }
        }
    }

    @Override
    protected void bindContent() {
        // The click function is prepared with the section's child once per bind, and every later
        // click posts that same prepared object.
        onClick = section.getOnClick();
        if (onClick != null) {
            onClick.flatParamList(section.getChild());
        }

        secondaryType = section.getSecondaryType();
        com.bumptech.glide.Glide.with(context).load(section.contentAsString()).into(backgroundView);
        resizeToRatio();
    }
}
