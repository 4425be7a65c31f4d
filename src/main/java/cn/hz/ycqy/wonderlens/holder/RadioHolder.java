/*
 * Shows a list of mutually exclusive options from the section's values and reuses row views by
 * position. When input is allowed, a row click goes through RadioItemClickListener to onItemClick
 * and selectItem, which moves the highlight and enables the confirm button; confirm then posts the
 * section's function with the chosen index as JSON. The selection survives view reuse because
 * onStop writes the index into extras under the section id and bindContent reads it back, with -1
 * meaning none. Read-only sections only mark the index taken from the section content.
 */
package cn.hz.ycqy.wonderlens.holder;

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

import java.util.List;

/** 互斥选项列表视图 */
public class RadioHolder extends BaseViewHolder {
    private View.OnClickListener confirmListener = RadioConfirmListener.create(this);
    private TextView tipView; // 提示信息
    private ButtonLayout actionLayout; // 确认按钮
    private LinearLayout radioLayout; // 选项列表
    private View.OnClickListener itemClickListener = RadioItemClickListener.create(this);
    /**
     * null means nothing is selected; selectItem and bindContent set the confirm button style from
     * it.
     */
    private RadioItem selectedItem; // 保存当前选中的选项，方便之后选中其他选项时取消当前的选中状态
    private PageData.Function function; // 提交的指令，方便点击确认按钮时发送
    /**
     * The secondary color tints the option icons when the section is read-only.
     */
    private int selectedColor; // 不可点击时图标的着色

    public RadioHolder(View itemView) {
        super(itemView);
        selectedColor = context.getResources().getColor(R.color.secondary);
        radioLayout = (LinearLayout) itemView.findViewById(R.id.radioLayout);
        tipView = (TextView) itemView.findViewById(R.id.tvTip);
        actionLayout = (ButtonLayout) itemView.findViewById(R.id.sbAction);
    }

    /**
     * Reuses the child row at index and resets its icon to unselected, or inflates, appends and
     * tags a new row. Because rows are only appended, a row's stored index always equals its
     * position. Either way, the icon tint is then set from canInput.
     */
    private RadioItem getOrCreateItem(ViewGroup container, int index) {
        RadioItem item;
        if (container.getChildCount() > index) {
            item = (RadioItem) container.getChildAt(index).getTag();
            item.icon.setImageResource(R.drawable.radio_normal); // 重置为未选中
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.component_radio_item,
                    container, false);
            container.addView(view);
            item = new RadioItem();
            item.index = index;
            item.icon = (ImageView) view.findViewById(R.id.ivIcon);
            item.label = (TextView) view.findViewById(R.id.tvRadio);
            view.setTag(item); // 保存radioItem对象
            view.setOnClickListener(itemClickListener);
        }
        if (section.canInput()) {
            item.icon.clearColorFilter(); // 可以点击使用正常颜色
        } else {
            item.icon.setColorFilter(selectedColor); // 不可点击使用高亮颜色
        }
        return item;
    }

    void onItemClick(View v) {
        // Clicks are ignored when the section is read-only or when the option is already selected.
        if (section.canInput()) {
            RadioItem item = (RadioItem) v.getTag();
            if (item != selectedItem) { // 点击了新选项，修改选中状态
                selectItem(item);
            }
        }
    }

    void onConfirm(View v) {
        // Style 2 marks the option as submitted. Choosing the third option sends {"content":2}.
        actionLayout.setStyle(2);
        sharedExtras.clear();
        sharedExtras.put("content", selectedItem.index); // 提交选中的序号
        function.flatParamList(section.getChild(), new Gson().toJson(sharedExtras)); // 替换参数
        eventBus.post(function); // 提交
    }

    @Override
    public void onStop() {
        // 当前选中的视图可能会被复用，需要保存选中状态
        if (selectedItem != null) { // 有选中的选项
            // extras outlives the reused views, so bindContent can restore the choice from it
            // later.
            extras.put(section.getId(), selectedItem.index); // 序号保存到数据里
        } else {
            extras.put(section.getId(), -1); // 都没有选择
        }
    }

    // 把选中状态更新到{@code item}对应的控件上
    public void selectItem(RadioItem item) {
        // The first selection enables the button with style 1. Later selections only move the
        // highlight.
        if (selectedItem != null) { // 如果有选中的选项
            selectedItem.icon.setImageResource(R.drawable.radio_normal); // 取消高亮
        } else { // 如果没有选中的选项
            actionLayout.setStyle(1);
        }
        item.icon.setImageResource(R.drawable.radio_selected); // 设置选中时的图标
        selectedItem = item; // 设置新的选中选项为当前选中
    }

    @Override
    protected void bindContent() {
        List<String> radios = section.getValues();
        int len = radios.size();
        int i = 0;
        // After the loop, i equals the number of options and is passed to removeExtraViews as the
        // first row index past the options.
        for (; i < len; i++) {
            RadioItem radioItem = getOrCreateItem(radioLayout, i); // 逐个更新选项的内容
            radioItem.label.setText(radios.get(i));
        }
        AppUtils.removeExtraViews(radioLayout, i);
        if (!section.canInput()) { // 不可点击
            selectedItem = null; // 本地维护的选中状态
            tipView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            // 标记为选中
            int checkedItem = section.contentAsInt();
            // contentAsInt is taken as the child position of the chosen option.
            RadioItem item = (RadioItem) radioLayout.getChildAt(checkedItem).getTag();
            item.icon.setImageResource(R.drawable.radio_selected);
        } else { // 可点击
            tipView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            tipView.setText(section.getHint());
            function = section.getOnClick(); // 保存指令，方便点击使用
            String buttonContent = section.getButtonContent();
            if (!TextUtils.isEmpty(buttonContent)) { // 更新按钮文本内容
                actionLayout.setContentText(buttonContent);
            }
            // Defaults to -1 when nothing was saved for this section id.
            int selected = MapValues.getIntOrDefault(extras, section.getId(), -1);
            System.out.println("selected-------------->" + selected);
            if (selected == -1) { // 没有选中项
                selectedItem = null; // 重置本地选中状态
                actionLayout.setClickAction(confirmListener).setStyle(0);
            } else {
                // This restores the selection without calling selectItem, so style 1 is set
                // directly below.
                selectedItem = (RadioItem) radioLayout.getChildAt(selected).getTag();
                selectedItem.icon.setImageResource(R.drawable.radio_selected);
                actionLayout.setClickAction(confirmListener).setStyle(1);
            }
        }
    }

    private class RadioItem {
        /**
         * Set when the row is created and equal to its position; this is the value submitted on
         * confirm.
         */
        int index; // 当前选项序号，提交时使用
        TextView label; // 选项描述
        ImageView icon; // 描述左侧的图标
    }
}
