/*
 * Shows a title and a hint and makes the whole row clickable. A click posts the section's click
 * function on the event bus, with its parameters prepared from the child data at bind time.
 * Sections without a click function ignore taps.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;

public class LinkViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView hintView;
    private PageData.Function clickFunction;

    public LinkViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        hintView = (TextView) itemView.findViewById(R.id.tvHint);
        // Field initializers run after super() and before this body, so clickListener is already
        // set here.
        itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onItemClick(view);
        }
    };

    private void onItemClick(View view) {
        if (clickFunction != null) {
            eventBus.post(clickFunction);
        }
    }

    @Override
    protected void bindContent() {
        titleView.setText(section.contentAsString());
        hintView.setText(section.getHint());
        // Reassigned on every bind, so a recycled row never posts the previous section's function.
        clickFunction = section.getOnClick();
        if (clickFunction != null) {
            clickFunction.flatParamList(section.getChild());
        }
    }
}
