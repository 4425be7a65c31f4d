/*
 * Presents a single-choice question: one option row per string in item.values, a tip and a submit
 * button, or, once solved, just the chosen value with a selected radio icon. Tapping a row goes
 * through RadioItemClickListener to onItemClick and selectItem, which move the selected icon and
 * enable the button on the first pick. The button goes through RadioSubmitClickListener to
 * onSubmit, which sends the selected option's index, and any response posts a RefreshEvent.
 * selectedItem is the shared state, reset on each unsolved bind.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import java.util.List;

public class RadioComponent extends BaseComponent<NodeData.Item> {

    private LinearLayout radioLayout;
    private TextView tip;
    private ButtonLayout actionButton;
    private ImageView icon;
    private TextView radioText;
    private int grayColor;
    private int secondaryColor;

    /**
     * The option whose icon shows radio_selected; it is null until the user picks one after a
     * bind.
     */
    private RadioOption selectedItem;

    private View.OnClickListener itemClickListener = RadioItemClickListener.create(this);
    private View.OnClickListener submitClickListener = RadioSubmitClickListener.create(this);

    public RadioComponent(Context context) {
        super(context);
        grayColor = context.getResources().getColor(R.color.text_gray);
        secondaryColor = context.getResources().getColor(R.color.secondary);
    }

    void onSubmit(View view) {
        // Sends the index assigned when the option's row was created, which is its position in
        // item.values.
        actionButton.setStyle(2);

        callback.create(Api.class).check(item.checkEndPoint,
                new RequestBodyBuilder().put("content", selectedItem.index).toBody())
                .compose(LogoUploader.<MessageResult>scheduledResult())
                .subscribe(new ResultSubscriber<MessageResult>() {
                    @Override
                    public void _onNext(MessageResult response) {
                        handleResult(response);
                    }

                    public void handleResult(MessageResult result) {
                        // Posted for every response, accepted or not, with no check of the
                        // result's fields.
                        eventBus.post(new RefreshEvent());
                    }
                });
    }

    // Reuses the option view at the given index, or inflates a new one.
    private RadioOption getOrCreateItem(ViewGroup parent, int index) {
        RadioOption option;
        // An existing child at this position is reused along with the RadioOption in its tag.
        // Otherwise a new row is inflated, appended and given its tag and click listener, so every
        // row this method returns carries a tag.
        if (parent.getChildCount() > index) {
            View view = parent.getChildAt(index);
            option = (RadioOption) view.getTag();
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.component_radio_item, parent, false);
            parent.addView(view);
            option = new RadioOption();
            option.index = index;
            option.icon = (ImageView) view.findViewById(R.id.ivIcon);
            option.text = (TextView) view.findViewById(R.id.tvRadio);
            view.setTag(option);
            view.setOnClickListener(itemClickListener);
        }
        return option;
    }

    final void onItemClick(View view) {
        RadioOption option = (RadioOption) view.getTag();
        // Tapping the option that is already selected does nothing.
        if (option != selectedItem) {
            selectItem(option);
        }
    }

    @Override
    protected void bind() {

        // hide only toggles the root's visibility; the rest of bind still runs.
        if (item.hide) {
            rootView.setVisibility(View.GONE);
        }
        else {
            rootView.setVisibility(View.VISIBLE);
        }

        // With no values, the early return leaves the other views as an earlier bind set them.
        if (item.values == null || item.values.size() == 0) {
            return;
        }

        if (item.isSolved()) {
            radioLayout.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            radioText.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.radio_selected);
            icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
            radioText.setTextColor(grayColor);
            // The content is read as an index into values, e.g. values ["A", "B", "C"] with
            // content 1 shows "B".
            radioText.setText(item.values.get(item.contentAsInt()));
        }
        else {
            radioLayout.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            radioText.setVisibility(View.GONE);
            tip.setText(item.hint);

            if (!TextUtils.isEmpty(item.buttonContent)) {
                actionButton.setContentText(item.buttonContent);
            }

            actionButton.setClickAction(submitClickListener).setStyle(0);
            // Clearing the selection here means the next pick takes the first-selection path in
            // selectItem.
            selectedItem = null;

            List<String> list = item.values;
            // The layout is emptied first, so getOrCreateItem inflates a fresh row for each index
            // and the rows end up in the same order as values.
            radioLayout.removeAllViews();
            int count = list.size();
            int i;
            for (i = 0; i < count; i++) {
                RadioOption option = getOrCreateItem(radioLayout, i);
                option.text.setText(list.get(i));
            }
            AppUtils.removeExtraViews(radioLayout, i);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_radio, null);
        radioLayout = (LinearLayout) rootView.findViewById(R.id.radioLayout);
        tip = (TextView) rootView.findViewById(R.id.tvTip);
        actionButton = (ButtonLayout) rootView.findViewById(R.id.sbAction);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        radioText = (TextView) rootView.findViewById(R.id.tvRadio);
    }

    public void selectItem(RadioOption option) {
        // The previous option's icon goes back to radio_normal; only on the first pick, with
        // nothing selected yet, is the button switched to style 1.
        if (selectedItem != null) {
            selectedItem.icon.setImageResource(R.drawable.radio_normal);
        }
        else {
            actionButton.setStyle(1);
        }
        option.icon.setImageResource(R.drawable.radio_selected);
        selectedItem = option;
    }

    /**
     * Per-row holder kept as the row view's tag, linking a click back to its index and views.
     */
    private class RadioOption {
        int index;
        ImageView icon;
        TextView text;
    }
}
