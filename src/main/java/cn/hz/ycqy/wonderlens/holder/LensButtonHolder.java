/*
 * Binds a section to a single action button and chooses its click behavior from the secondary
 * type. Every click first posts a ("lens_button", content) pair on the event bus. Then "scan"
 * opens MainActivity with openCamera set, "share" opens ScreenShotShareActivity with the section's
 * share data, and anything else posts the section's click function when there is one. bindContent
 * prepares that function, sets the icon, text and style, and aligns the button left, right or
 * center.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.ScreenShotShareActivity;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class LensButtonHolder extends BaseViewHolder {
    private ButtonLayout buttonView;
    private PageData.Function function;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    public LensButtonHolder(View itemView) {
        super(itemView);

        buttonView = (ButtonLayout) itemView.findViewById(R.id.sbAction);
    }

    private void handleClick(View view) {
        // This pair is posted before any branch runs, so it is sent even when the click goes on to
        // do nothing.
        eventBus.post(new OrderedStringPair("lens_button", section.contentAsString()));

        String type = section.getSecondaryType();
        // Scan starts MainActivity with the openCamera extra and then also calls
        // MainActivity.openCamera directly.
        if ("scan".equals(type)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("openCamera", true);
            context.startActivity(intent);
            MainActivity.openCamera(context);
        } else if ("share".equals(type)) {
            ScreenShotShareActivity.start(context, section.getShare());
        } else if (function != null) {
            eventBus.post(function);
        }
    }

    @Override
    protected void bindContent() {
        // The function's parameters are flattened from the section's child at bind time, so a
        // click only posts a function that has already been prepared.
        function = section.getOnClick();
        if (function != null) {
            function.flatParamList(section.getChild());
        }

        buttonView.setIconUrl(section.getIcon());
        buttonView.setContentText(section.contentAsString());
        // The right icon is shown only when the secondary type is "triangle".
        buttonView.setRightIconVisible("triangle".equals(section.getSecondaryType()));

        // A locked section gets style 0 and no click action in this bind. An unlocked one gets the
        // listener and style 8 for the "line" style, or style 1 for any other style.
        if (section.isLocked()) {
            buttonView.setStyle(0);
        } else {
            buttonView.setClickAction(clickListener);
            if ("line".equals(section.getStyle())) {
                buttonView.setStyle(8);
            } else {
                buttonView.setStyle(1);
            }
        }

        String align = section.getAlign();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
        // All three rules are cleared first so that a rule from an earlier bind cannot combine
        // with the new one. Any value other than "left" or "right", null included, centers the
        // button.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        if ("left".equals(align)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("right".equals(align)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        buttonView.setLayoutParams(params);
    }

}
