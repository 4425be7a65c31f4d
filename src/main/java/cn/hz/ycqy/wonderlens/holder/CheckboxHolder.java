/*
 * Renders a section's list of labels as checkbox rows in one of two modes. In display mode
 * (canInput false), it shows only the values whose indexes come from the section content, each
 * drawn checked, tinted and not clickable. In option mode, it shows every value as a clickable
 * row, tracks the picked positions in selectedIndexes, and enforces a minimum and maximum count by
 * restyling the submit button and graying out rows. Submitting writes the picked indexes into
 * sharedExtras under "content", flattens them into the section's click function, and posts that
 * function on the event bus. Rows are inflated once and then reused across bindings through a
 * CheckboxItemTag stored on each row.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class CheckboxHolder extends BaseViewHolder {
    /**
     * Read from the section in option mode only, where a 0 minimum becomes 1 and a 0 maximum
     * becomes the number of values.
     */
    private int minCount;
    private int maxCount;

    private LinearLayout container;
    private TextView tipView;

    private ButtonLayout submitButton;

    private PageData.Function function;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit(v);
        }
    };

    /**
     * Positions of the checked rows in the order they were clicked. Display mode clears it, but
     * option mode does not, so a rebind in option mode redraws the same rows as checked.
     */
    private LinkedList<Integer> selectedIndexes = new LinkedList<>();

    /**
     * Field initializers run after the super constructor returns, so context is already set when
     * these colors are read.
     */
    private int grayColor = context.getResources().getColor(R.color.text_gray);
    private int blackColor = context.getResources().getColor(R.color.text_black);
    private int accentColor = context.getResources().getColor(R.color.secondary);

    public CheckboxHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.checkboxLayout);
        tipView = (TextView) itemView.findViewById(R.id.tvTip);
        submitButton = (ButtonLayout) itemView.findViewById(R.id.okLayout);
    }

    /**
     * Runs once the maximum is reached: every row not in selectedIndexes stops taking clicks and
     * gets gray text, which blocks any further selection.
     */
    private void disableUnselected() {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            if (!selectedIndexes.contains(i)) {
                View item = container.getChildAt(i);
                CheckboxItemTag tag = (CheckboxItemTag) item.getTag();
                item.setClickable(false);
                tag.label.setTextColor(grayColor);
            }
        }
    }

    /**
     * Undoes disableUnselected for all rows not in selectedIndexes when the count drops back below
     * the maximum.
     */
    private void enableUnselected() {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            if (!selectedIndexes.contains(i)) {
                View item = container.getChildAt(i);
                CheckboxItemTag tag = (CheckboxItemTag) item.getTag();
                item.setClickable(true);
                tag.label.setTextColor(blackColor);
            }
        }
    }

    /**
     * Returns the tag of the row at index, reusing the existing child when there is one and
     * otherwise inflating a row and appending it. A new row is appended at the end, so this only
     * lines up when indexes are bound in ascending order starting at 0.
     */
    private CheckboxItemTag bindItem(ViewGroup parent, int index, boolean isChecked, String labelText) {
        CheckboxItemTag tag;
        int childCount = parent.getChildCount();
        if (childCount > index) {
            View child = parent.getChildAt(index);
            tag = (CheckboxItemTag) child.getTag();
        } else {
            tag = new CheckboxItemTag();
            tag.root = LayoutInflater.from(context).inflate(R.layout.component_checkbox_item, parent, false);

            parent.addView(tag.root);

            tag.position = index;
            tag.icon = (ImageView) tag.root.findViewById(R.id.ivIcon);
            tag.label = (TextView) tag.root.findViewById(R.id.tvItem);
            // The layout's own bottom margin is stored once here, because display mode later sets
            // the last row's margin to 0 on the shared params.
            tag.bottomMargin = ((ViewGroup.MarginLayoutParams) tag.root.getLayoutParams()).bottomMargin;

            tag.root.setTag(tag);
        }

        tag.label.setText(labelText);

        // Puts the stored margin back on every bind, so a reused row that was last in an earlier
        // binding gets its spacing again.
        ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) tag.root.getLayoutParams();
        itemParams.bottomMargin = tag.bottomMargin;
        tag.root.setLayoutParams(itemParams);

        // Here isChecked means a row in display mode: no click listener, the selected icon tinted
        // with the accent color, and gray text. Option rows instead get their icon from
        // selectedIndexes and their color filter cleared.
        if (!isChecked) {
            tag.root.setOnClickListener(itemClickListener);
            tag.icon.clearColorFilter();
            setItemChecked(tag, selectedIndexes.contains(index));
            tag.label.setTextColor(blackColor);
        } else {
            tag.root.setOnClickListener(null);
            tag.icon.setImageResource(R.drawable.checkbox_selected);
            tag.icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            tag.label.setTextColor(grayColor);
        }

        return tag;
    }

    /**
     * Sets button style 2, then replaces sharedExtras with a single "content" entry holding the
     * checked positions as a JSON array. For example, rows clicked in the order 2 then 0 give
     * [2,0]. That map is serialized with Gson and passed with the section's child to the function,
     * which is then posted.
     */
    private void submit(View v) {
        submitButton.setStyle(2);
        JSONArray content = new JSONArray(selectedIndexes);
        sharedExtras.clear();
        sharedExtras.put("content", content);
        function.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
        eventBus.post(function);
    }

    private void onItemClick(View v) {
        CheckboxItemTag tag = (CheckboxItemTag) v.getTag();
        // A click on a row that is already checked unchecks it. A click on any other row checks it
        // and appends its position.
        if (selectedIndexes.contains(tag.position)) {
            setItemChecked(tag, false);
            // The check happens before the removal, so it sees the size that was reached at the
            // maximum. All other rows are re-enabled, and the row being unchecked is skipped
            // because it is still in the list.
            if (selectedIndexes.size() == maxCount) {
                enableUnselected();
            }

            // The Integer cast makes the call use remove(Object), which removes the value. Without
            // it, remove(int) would remove by list index.
            selectedIndexes.remove((Integer) tag.position);
        } else {
            setItemChecked(tag, true);
            selectedIndexes.add(tag.position);
        }

        int count = selectedIndexes.size();

        // The button switches between style 1 and style 0 around minCount. For example, with a
        // minimum of 2, one checked row gives style 0 and two give style 1.
        if (count >= minCount) {
            submitButton.setStyle(1);
        } else {
            submitButton.setStyle(0);
        }

        // For example, with 4 values and a maximum of 2, the second check grays out and locks the
        // other two rows.
        if (count == maxCount) {
            disableUnselected();
        }
    }

    public void setItemChecked(CheckboxItemTag item, boolean checked) {
        if (checked) {
            item.icon.setImageResource(R.drawable.checkbox_selected);
        } else {
            item.icon.setImageResource(R.drawable.checkbox_normal);
        }
    }

    @Override
    protected void bindContent() {
        int count = 0;

        List<String> values = section.getValues();

        boolean isOption = section.canInput();

        // Display mode: the tip and the submit button are hidden, and only the values whose
        // indexes appear in the section content are shown.
        if (!isOption) {
            selectedIndexes.clear();

            tipView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);

            List<Integer> selected = section.contentAsIntList();

            if (selected != null) {
                int total = selected.size();
                count = total;
                CheckboxItemTag tag = null;
                for (int i = 0; i < total; i++) {
                    // Each entry in selected is an index into values, so the row text is the value
                    // at that index rather than the value at i.
                    tag = bindItem(container, i, true, values.get(selected.get(i)));
                }

                // Only the last row bound loses its bottom margin. A null tag means nothing was
                // bound.
                if (tag != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tag.root.getLayoutParams();
                    params.bottomMargin = 0;
                    tag.root.setLayoutParams(params);
                }
            }
        } else {
            tipView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            String hint = section.getHint();
            if (!TextUtils.isEmpty(hint)) {
                tipView.setText(hint);
            }

            String btnText = section.getButtonContent();
            if (!TextUtils.isEmpty(btnText)) {
                submitButton.setContentText(btnText);
            }

            // The click action is attached and the style reset to 0 only when nothing is selected,
            // so a rebind that has selections keeps the button's current style.
            if (selectedIndexes.size() == 0) {
                submitButton.setClickAction(submitClickListener).setStyle(0);
            }

            int total = values.size();
            count = total;

            function = section.getOnClick();

            minCount = section.getMin();
            maxCount = section.getMax();

            // Zero limits fall back to defaults. For example, with 5 values and min = max = 0, at
            // least one and at most five rows can be checked.
            if (minCount == 0) {
                minCount = 1;
            }

            if (maxCount == 0) {
                maxCount = total;
            }

            for (int i = 0; i < total; i++) {
                bindItem(container, i, false, values.get(i));
            }
        }

        // With nothing bound, every row is removed. Otherwise the first count children are the
        // ones bound in this pass, and that count is passed to AppUtils.removeExtraViews.
        if (count == 0) {
            container.removeAllViews();
        } else {
            AppUtils.removeExtraViews(container, count);
        }
    }

    /**
     * Stored as the tag on each row's root view, so click handlers and rebinds can reach the row's
     * views, its position and its original bottom margin.
     */
    private class CheckboxItemTag {
        int position;

        View root;
        ImageView icon;
        TextView label;
        int bottomMargin;
    }
}
