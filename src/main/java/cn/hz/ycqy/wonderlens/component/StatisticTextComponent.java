/*
 * Renders a list of statistics as stacked text rows, each with a label, a count and a ratio bar.
 * bind parses the item content, clears the root view and adds one row per statistic through
 * addTextItem. addTextItem picks the bar colours and the count format from the item's
 * renderNegativeBar, highlight, percentageStyle and hideDenominator flags.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.widget.StatisticRatioView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StatisticTextComponent extends BaseComponent<NodeData.Item> {

    private int primaryColor;
    private int secondaryColor;
    private int grayColor;

    public StatisticTextComponent(Context context) {
        super(context);

        // The colours are read once per component and reused for every row.
        primaryColor = context.getResources().getColor(R.color.primary);
        secondaryColor = context.getResources().getColor(R.color.secondary);
        grayColor = context.getResources().getColor(R.color.text_gray);
    }

    private void addTextItem(ViewGroup container, NodeData.Statistic statistic) {
        View view = View.inflate(context, R.layout.component_statistic_text_item, null);
        container.addView(view);

        StatisticTextHolder holder = new StatisticTextHolder();
        holder.contentView = (TextView) view.findViewById(R.id.tvContent);
        holder.numeratorView = (TextView) view.findViewById(R.id.tvNumerator);
        holder.ratioView = (StatisticRatioView) view.findViewById(R.id.ratioView);

        holder.contentView.setText(statistic.content);
        // A zero denominator gives a ratio of 0 instead of dividing by zero; 3/4 gives 0.75.
        float ratio = statistic.denominator != 0 ? statistic.numerator * 1f / statistic.denominator : 0.0f;
        holder.numeratorView.setText(String.valueOf(statistic.numerator));

        // The negative-bar flag wins over a statistic's own highlight and passes both the primary
        // and secondary colours to the bar. Highlighted rows use primary and all other rows use
        // gray.
        if (item.renderNegativeBar) {
            holder.numeratorView.setTextColor(primaryColor);
            holder.ratioView.setProgress(ratio, primaryColor, secondaryColor);
        } else if (statistic.highlight) {
            holder.numeratorView.setTextColor(primaryColor);
            holder.ratioView.setProgress(ratio, primaryColor);
        } else {
            holder.numeratorView.setTextColor(grayColor);
            holder.ratioView.setProgress(ratio, grayColor);
        }
        // The chosen format replaces the text set above. The percentage is truncated, so 2/3 shows
        // 66%.
        if (item.percentageStyle) {
            holder.numeratorView.setText((int) (ratio * 100) + "%");
        } else {
            if (item.hideDenominator) {
                holder.numeratorView.setText(String.valueOf(statistic.numerator));
            } else {
                holder.numeratorView.setText(statistic.numerator + "/" + statistic.denominator);
            }
        }
    }

    private class StatisticTextHolder {
        TextView contentView;
        TextView numeratorView;
        StatisticRatioView ratioView;
    }

    @Override
    protected void bind() {
        if (item.content == null) return;

        List<NodeData.Statistic> statistics = item.getContent(new TypeToken<List<NodeData.Statistic>>() {});
        if (statistics == null) return;
        int size = statistics.size();
        if (size == 0) return;

        // Cleared only after the content checks pass, so missing or empty content keeps the old
        // rows.
        rootView.removeAllViews();

        for (int i = 0; i < size; i++) {
            addTextItem(rootView, statistics.get(i));
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_statistic_text, null);
    }
}
