/*
 * Binds a product section: an icon, a title, an optional quantity and description, and an action
 * button whose state comes from the section. A locked section shows style 0, one already clicked
 * shows style 4, and otherwise the click function is prepared and the button gets a listener with
 * style 1. A click switches the clicked view to style 2 and posts the function on the event bus.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class ProductHolder extends BaseViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private TextView quantityView;
    private TextView descView;
    private ButtonLayout buttonView;
    private PageData.Function function;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    public ProductHolder(View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        quantityView = (TextView) itemView.findViewById(R.id.tvQuantity);
        descView = (TextView) itemView.findViewById(R.id.tvDes);
        buttonView = (ButtonLayout) itemView.findViewById(R.id.sbAction);
    }

    private void handleClick(View view) {
        // The clicked view is cast to ButtonLayout and set to style 2 before the function is
        // posted. This happens only when a function is present.
        if (function != null) {
            ((ButtonLayout) view).setStyle(2);
            eventBus.post(function);
        }
    }

    @Override
    protected void bindContent() {
        com.bumptech.glide.Glide.with(context).load(section.getIcon()).into(iconView);

        titleView.setText(section.contentAsString());

        // The quantity text comes from the section's attachment and the description from its hint.
        // Each is hidden when null or empty.
        String quantity = section.getAttachment();
        if (!TextUtils.isEmpty(quantity)) {
            quantityView.setVisibility(View.VISIBLE);
            quantityView.setText(quantity);
        } else {
            quantityView.setVisibility(View.GONE);
        }

        String description = section.getHint();
        if (TextUtils.isEmpty(description)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(description);
        }

        String buttonContent = section.getButtonContent();
        // A null or empty button text leaves the button's current text unchanged.
        if (!TextUtils.isEmpty(buttonContent)) {
            buttonView.setContentText(buttonContent);
        }

        // The locked check comes first, so a section that is both locked and clicked shows style
        // 0.
        if (section.isLocked()) {
            buttonView.setStyle(0);
        } else {
            boolean activated = section.isClicked();

            if (activated) {
                buttonView.setStyle(4);
            } else {
                // The click function is read and flattened only in this unlocked, not-yet-clicked
                // branch, and the listener and style 1 are attached together.
                function = section.getOnClick();
                if (function != null) {
                    function.flatParamList(section.getChild());
                }
                buttonView.setClickAction(clickListener).setStyle(1);
            }
        }
    }

}
