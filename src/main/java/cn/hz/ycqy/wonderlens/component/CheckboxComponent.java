/*
 * Shows a multiple-choice question and records which options the user picks. When the item is
 * already solved, bind shows only the chosen options as checked rows that cannot be clicked.
 * Otherwise it shows every option as a clickable row. A click goes through
 * CheckboxItemClickListener to toggleItem, which updates the selected indices and switches the
 * submit button's style at the min and max limits. submit sends the indices to the item's check
 * endpoint and posts a RefreshEvent on success so the page reloads. Rows are reused by child index
 * across binds.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.graphics.PorterDuff;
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
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class CheckboxComponent extends BaseComponent<NodeData.Item> {
    private LinearLayout checkboxLayout;
    private TextView tipView;
    private ButtonLayout okButton;
    /**
     * Each listener is created once and shared by every row; the clicked row is found from the
     * View passed in.
     */
    private View.OnClickListener itemClickListener = CheckboxItemClickListener.create(this);
    private View.OnClickListener submitListener = CheckboxSubmitClickListener.create(this);
    // 保存已选的项目。
    private LinkedList<Integer> selected = new LinkedList<>();

    /**
     * Colors are looked up once in the constructor and reused for every row.
     */
    private int textGrayColor;
    private int textBlackColor;
    private int secondaryColor;

    public CheckboxComponent(Context context) {
        super(context);
        textGrayColor = context.getResources().getColor(R.color.text_gray);
        textBlackColor = context.getResources().getColor(R.color.text_black);
        secondaryColor = context.getResources().getColor(R.color.secondary);
    }

    /**
     * 提交您的答案。
     */
    void submit(View button) {
        // The request body puts the selected indices under "content"; for example, picking option
        // 2 and then option 0 sends [2,0].
        okButton.setStyle(2);
        JSONArray list = new JSONArray(selected);
        callback.create(Api.class)
                .check(item.checkEndPoint,
                        new RequestBodyBuilder().put("content", list).toBody())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object result) {
                        eventBus.post(new RefreshEvent());
                    }
                });
    }

    /**
     * 根据checked决定是否绑定点击事件。
     *
     * @param container 父容器
     * @param tag       选项索引
     * @param checked   是否已选
     * @param label     选项标签
     */
    private void addOption(
            ViewGroup container, int tag, boolean checked, String label) {
        // The row at child index tag is reused through the holder stored in its view tag.
        // Otherwise a new row is appended. An appended row lands at the end, so callers must pass
        // tags in order 0, 1, 2… for a row's child index to match its option index.
        CheckboxItemHolder itemHolder;
        if (container.getChildCount() > tag) {
        /*
        已经存在对应的条目，可能隐藏着。
         */
            View oldView = container.getChildAt(tag);
            itemHolder = (CheckboxItemHolder) oldView.getTag();
        } else {
        /*
        为对应索引的选项创建条目。
         */
            itemHolder = new CheckboxItemHolder();
            itemHolder.rootView = LayoutInflater.from(context)
                    .inflate(R.layout.component_checkbox_item, container,
                            false);
            container.addView(itemHolder.rootView);
            itemHolder.position = tag;
            itemHolder.iconView =
                    (ImageView) itemHolder.rootView.findViewById(R.id.ivIcon);
            itemHolder.label =
                    (TextView) itemHolder.rootView.findViewById(R.id.tvItem);
            itemHolder.rootView.setTag(itemHolder);
        }
        itemHolder.label.setText(label);
        if (!checked) {
            itemHolder.rootView.setOnClickListener(itemClickListener);
        } else {
            // A checked row loses its click listener, so a solved answer cannot be toggled.
            itemHolder.rootView.setOnClickListener(null);
            itemHolder.iconView.setImageResource(R.drawable.checkbox_selected);
            itemHolder.iconView.setColorFilter(
                    secondaryColor, PorterDuff.Mode.SRC_IN);
            itemHolder.label.setTextColor(textGrayColor);
        }
    }

    /**
     * Example with min 1, max 2 and three options. Clicking option 0 gives size 1, which meets
     * min, so the button gets style 1. Clicking option 2 gives size 2, which equals max, so row 1
     * is disabled. Clicking option 0 again enables the other rows, then removes 0, leaving size 1.
     */
    final void toggleItem(View checkbox) {
        CheckboxItemHolder itemHolder = (CheckboxItemHolder) checkbox.getTag();
        if (selected.contains(itemHolder.position)) {
        /*
        已经选中。取消已选的项目。
        若之前的选项数等于最大值，则对于所有未选项取消禁止点击。
         */
            updateCheckState(itemHolder, false);
            // The test runs before the removal, so it sees the count from before this deselection:
            // a full selection of max items is being broken.
            if (selected.size() == item.length.max) {
                enableUnselected();
            }
            // The cast makes this call remove(Object), which drops the index value; an int
            // argument would remove by list position instead.
            selected.remove((Integer) itemHolder.position);
        } else {
        /*
        未选中，选中该项。
         */
            updateCheckState(itemHolder, true);
            selected.add(itemHolder.position);
        }
        int currentSize = selected.size();
        // Checked after every click, so deselecting below min puts the button back to style 0.
        if (currentSize >= item.length.min) {
        /*
        最少选项数已满足。
         */
            okButton.setStyle(1);
        } else {
            okButton.setStyle(0);
        }
        if (currentSize == item.length.max) {
        /*
        选择的个数已经达到最大值，把未选项禁用。
         */
            disableUnselected();
        }
    }

    /**
     * Treats child index i as option index i, which addOption keeps true. Selected rows are
     * skipped, so they stay clickable and can still be deselected.
     */
    private void disableUnselected() {
        int childCount = checkboxLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!selected.contains(i)) {
                View child = checkboxLayout.getChildAt(i);
                CheckboxItemHolder holder = (CheckboxItemHolder) child.getTag();
                child.setClickable(false);
                holder.label.setTextColor(textGrayColor);
            }
        }
    }

    /**
     * Reverses disableUnselected for every row not in selected, restoring black text and
     * clickability.
     */
    private void enableUnselected() {
        int childCount = checkboxLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!selected.contains(i)) {
                View child = checkboxLayout.getChildAt(i);
                CheckboxItemHolder holder = (CheckboxItemHolder) child.getTag();
                child.setClickable(true);
                holder.label.setTextColor(textBlackColor);
            }
        }
    }

    @Override
    protected void bind() {
        // With no options, bind returns before touching any view, so rows from an earlier bind
        // stay as they were.
        if (item.values == null || item.values.size() == 0) {
            return;
        }
        /*
        如果缺少min/max信息，则填充默认值。{1,N}
         */
        if (item.length == null) {
            item.length = new NodeData.Length();
            item.length.min = 1;
            item.length.max = item.values.size();
        }
        // Index i of labels is option i; both the stored content and the selected list refer to
        // options by these indices.
        List<String> labels = item.values;
        int viewNum = 0;
        if (item.isSolved()) {
            tipView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        /*
        从content列表中依次取值。
         */
            List<Integer> selected = item.getContent(new TypeToken<List<Integer>>() {
            });
            if (selected != null) {
                viewNum = selected.size();
                if (viewNum != 0) {
                /*
                添加每个的选项。
                 */
                    for (int i = 0; i < viewNum; i++) {
                        addOption(checkboxLayout, i, true,
                                labels.get(selected.get(i)));
                    }
                }
            }
        } else {
            tipView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            tipView.setText(item.hint);
            okButton.setClickAction(submitListener)
                    .setContentText(item.buttonContent)
                    .setStyle(0);
            // Every option gets a row, in order, so row index equals option index.
            int size = labels.size();
            for (int i = 0; i < size; i++) {
                addOption(checkboxLayout, i, false, labels.get(i));
            }
            // Restores the button style and the disabled rows from picks made before this rebind.
            if (!selected.isEmpty()) {
                if (selected.size() >= item.length.min) {
                    okButton.setStyle(1);
                }
                if (selected.size() == item.length.max) {
                    disableUnselected();
                }
            }
            viewNum = size;
        }
        // Rows from an earlier bind with more options sit past index viewNum. Zero clears every
        // row directly; otherwise the child count is passed to AppUtils.removeExtraViews.
        if (viewNum == 0) {
            checkboxLayout.removeAllViews();
        } else {
            AppUtils.removeExtraViews(checkboxLayout, viewNum);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        // Inflated without a parent; render attaches rootView afterwards.
        rootView = (ViewGroup) View.inflate(context, R.layout.component_checkbox, null);
        checkboxLayout = (LinearLayout) rootView.findViewById(R.id.checkboxLayout);
        tipView = (TextView) rootView.findViewById(R.id.tvTip);
        okButton = (ButtonLayout) rootView.findViewById(R.id.okLayout);
    }

    /**
     * Changes only the icon; label colors are handled by the callers.
     */
    public void updateCheckState(CheckboxItemHolder itemHolder, boolean newState) {
        if (newState) {
            itemHolder.iconView.setImageResource(R.drawable.checkbox_selected);
        } else {
            itemHolder.iconView.setImageResource(R.drawable.checkbox_normal);
        }
    }

    /**
     * Stored as each row's view tag so a click can be traced back to its option. position is the
     * option index fixed when the row was first created.
     */
    private class CheckboxItemHolder {
        View rootView;
        int position;
        ImageView iconView;
        TextView label;
    }
}
