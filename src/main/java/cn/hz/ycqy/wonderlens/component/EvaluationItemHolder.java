/*
 * Renders a rating form with one row per sheet, each row holding as many icons as the sheet's
 * peak. For unsolved items, a tap on an icon goes to onStarClick, which tints the icons up to that
 * one, shows its level text and records the pick in selections. Once every sheet has a pick, the
 * submit button switches to style 1. submit sends the picks as one-based numbers to the check
 * endpoint and posts CheckPassedEvent on success. Solved items show the stored answers as tinted,
 * non-clickable icons, and the button shows style 4.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.CheckPassedEvent;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

public class EvaluationItemHolder extends BaseComponent<NodeData.Item> {

    private LinearLayout  itemLayout;
    private ButtonLayout actionButton;

    private View.OnClickListener submitClickListener = SubmitClickListener.create(this);
    private View.OnClickListener starClickListener   = ForwardingClickListener.create(this);

    /**
     * Maps each sheet's row index to its zero-based chosen position; submit reads keys 0 to size-1
     * in order.
     */
    private SparseArray<Integer> selections = new SparseArray<>();
    /**
     * One filter that tints icons with the primary color, shared by every selected icon.
     */
    private PorterDuffColorFilter selectedFilter;
    private int primaryColor;

    public EvaluationItemHolder(Context context) {
        super(context);
        primaryColor = context.getResources().getColor(R.color.primary);
        selectedFilter = new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The tapped icon carries its row's SheetItemHolder under R.id.holder, and the icon's child
     * index in iconLayout is the zero-based pick.
     */
    void onStarClick(View view) {
        SheetItemHolder holder = (SheetItemHolder) view.getTag(R.id.holder);
        int position = holder.iconLayout.indexOfChild(view);

        int peek = holder.sheet.peak;
        // For example, tapping position 2 on a five-peak sheet tints icons 0 to 2 and clears icons
        // 3 and 4.
        for (int i = 0; i < peek; ++i) {
            ImageView imageView = (ImageView) holder.iconLayout.getChildAt(i);
            if (i <= position) {
                imageView.setColorFilter(selectedFilter);
            } else {
                imageView.setColorFilter(null);
            }
        }

        holder.levelView.setVisibility(View.VISIBLE);
        // The level list is read by the same zero-based position as the icons.
        holder.levelView.setText(holder.sheet.level.get(position));

        // Tapping the same sheet again overwrites its entry, so the count grows only the first
        // time a sheet is picked.
        selections.put(holder.index, position);

        // The button enables only when the number of picked sheets equals the number of sheets.
        if (selections.size() == item.sheet.size()) {
            actionButton.setStyle(1);
        }
    }

    /**
     * For solved rows, index is the stored one-based answer: it sets how many icons are drawn, and
     * index-1 picks the level text, so answer 3 draws three tinted icons and shows level.get(2).
     * Unsolved rows keep index and sheet for onStarClick and start with the level hidden.
     */
    private void addSheetItem(ViewGroup parent, Integer index, NodeData.Sheet sheet, boolean solved) {
        View view = View.inflate(context, R.layout.component_evaluation_item, null);
        parent.addView(view);

        SheetItemHolder sheetItemHolder = new SheetItemHolder();
        sheetItemHolder.nameView = (TextView) view.findViewById(R.id.tvName);
        sheetItemHolder.iconLayout = (LinearLayout) view.findViewById(R.id.iconLayout);
        sheetItemHolder.levelView = (TextView) view.findViewById(R.id.tvLevel);

        sheetItemHolder.nameView.setText(sheet.name);
        if (solved) {
            sheetItemHolder.addIcons(index, sheet.icon, solved);
            sheetItemHolder.levelView.setText(String.valueOf(sheet.level.get(index -1)));
        } else {
            sheetItemHolder.index = index;
            sheetItemHolder.sheet = sheet;
            sheetItemHolder.addIcons(sheet.peak, sheet.icon, solved);
            sheetItemHolder.levelView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds content from the picks, adding one to each: picks 2 and 0 on two sheets send [3, 1].
     * The loop reads keys 0 to size-1, which exist once onStarClick has enabled the button.
     */
    final void submit(View view) {
        actionButton.setStyle(2);

        Api api = callback.create(Api.class);
        int size = selections.size();
        JSONArray content = new JSONArray();
        for (int i = 0; i < size; ++i) {
            content.put(selections.get(i) + 1);
        }

        api.check(item.checkEndPoint, new RequestBodyBuilder().put("content", content).toBody())
            .compose(LogoUploader.scheduledResult())
            .subscribe(new ResultSubscriber() {

                @Override
                public void _onError(int type, String msg) {
                    super._onError(type, msg);
                    // On failure the button returns to style 1 so the user can submit again.
                    actionButton.setStyle(1);
                }

                @Override
                public void _onNext(Object result) {
                    handleResult((MessageResult) result);
                }

                public void handleResult(MessageResult result) {
                    eventBus.post(new CheckPassedEvent());
                }
            });
    }

    @Override
    protected void bind() {

        // A null or empty sheet list draws nothing and leaves the button as it was.
        if (item.sheet != null) {
            int size = item.sheet.size();

            if (size == 0) return;

            boolean solved = item.isSolved();
            List<Integer> sequence = null;

            if (solved) {
                // The stored content holds one one-based answer per sheet, in sheet order.
                sequence = item.getContent(new TypeToken<List<Integer>>() {
                });
            }

            // Clears the rows first, so binding again does not add duplicate rows.
            itemLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                // An unsolved row's index is its position, and that index is also its key in
                // selections.
                int index = solved ? sequence.get(i) : i;
                addSheetItem(itemLayout, index, item.sheet.get(i), solved);
            }

            actionButton.setContentText(item.buttonContent);
            if (solved) {
                actionButton.setStyle(4);
            } else {
                actionButton.setClickAction(submitClickListener)
                    .setStyle(0);
            }
        }

    }

    @Override
    protected void createView(ViewGroup container) {
        this.rootView = (ViewGroup) View.inflate(context, R.layout.component_evaluation, null);
        itemLayout = (LinearLayout) rootView.findViewById(R.id.itemLayout);
        actionButton = (ButtonLayout) rootView.findViewById(R.id.sbAction);
    }

    /**
     * Per-row state. Each icon points back to its row through the R.id.holder tag.
     */
    private class SheetItemHolder {

        /**
         * Inflates peak icons against iconLayout without attaching them, then adds each one.
         * Solved icons are tinted and not clickable; unsolved icons get the star listener.
         */
        public void addIcons(int peak, String icon, boolean solved) {
            for (int i = 0; i < peak; i++) {
                ImageView imageView = (ImageView) LayoutInflater.
                    from(context).inflate(R.layout.component_evaluation_item_icon, iconLayout, false);
                if (solved) {
                    imageView.setColorFilter(selectedFilter);
                } else {
                    imageView.setOnClickListener(starClickListener);
                }
                imageView.setTag(R.id.holder, this);
                com.bumptech.glide.Glide.with(context).load(icon).into(imageView);
                iconLayout.addView(imageView);
            }
        }

        /**
         * Set only for unsolved rows; solved rows leave it and sheet null.
         */
        Integer index;
        NodeData.Sheet sheet;
        TextView nameView;
        LinearLayout iconLayout;
        TextView levelView;
    }

}
