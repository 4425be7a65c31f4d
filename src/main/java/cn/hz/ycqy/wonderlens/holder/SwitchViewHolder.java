/*
 * Shows a title, an optional hint and a switch set from the section's opened flag. Each user
 * toggle rebuilds the click function's parameters from the child data together with the new
 * checked state, then posts the function on the event bus. Binding detaches the listener while it
 * restores the switch state, so restoring does not count as a toggle.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;

public class SwitchViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView hintView;
    private SwitchCompat switchView;
    private PageData.Function clickFunction;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        hintView = (TextView) itemView.findViewById(R.id.tvHint);
        switchView = (SwitchCompat) itemView.findViewById(R.id.switchCompat);
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            onSwitchChanged(compoundButton, b);
        }
    };

    private void onSwitchChanged(CompoundButton compoundButton, boolean checked) {
        if (clickFunction != null) {
            // Parameters are built at change time so that the new checked state goes into them;
            // the other holders build theirs at bind time.
            clickFunction.flatParamList(section.getChild(), checked);
            eventBus.post(clickFunction);
        }
    }

    @Override
    protected void bindContent() {
        clickFunction = section.getOnClick();
        // Without this, setChecked below would fire the listener attached by an earlier binding
        // and post a click function for a state the user never changed.
        switchView.setOnCheckedChangeListener(null);
        titleView.setText(section.contentAsString());
        String hint = section.getHint();
        // An empty hint hides the view; otherwise it is made visible again, which a recycled view
        // may need.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
        boolean opened = section.getOpened();
        switchView.setChecked(opened);
        switchView.setOnCheckedChangeListener(checkListener);
    }


}
