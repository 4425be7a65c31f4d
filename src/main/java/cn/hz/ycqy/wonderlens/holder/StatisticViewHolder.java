/*
 * Renders a vote result list, using the item view itself as the container. On every bind the
 * container is cleared and refilled with one inflated row per map in the section content. Each row
 * shows option text, a vote count and a ratio bar, drawn in the primary color when highlighted and
 * the secondary color otherwise.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.widget.StatisticRatioView;

import java.util.HashMap;
import java.util.List;

public class StatisticViewHolder extends BaseViewHolder {
    private ViewGroup container;
    /**
     * Field initializers run after super(), which has already set context, so it is usable here.
     */
    private int primaryColor = context.getResources().getColor(R.color.primary);
    private int secondaryColor = context.getResources().getColor(R.color.secondary);

    private class ItemViews {
        TextView optionText;
        TextView voteText;
        StatisticRatioView ratioView;
    }

    public StatisticViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
    }

    private void addItem(ViewGroup container, HashMap<String, Object> data) {
        // Inflated without a parent; addView then gives the row the container's default layout
        // params.
        View itemView = View.inflate(context, R.layout.component_statistic_text_item, null);
        container.addView(itemView);
        StatisticViewHolder.ItemViews views = new ItemViews();
        views.optionText = (TextView) itemView.findViewById(R.id.tvContent);
        views.voteText = (TextView) itemView.findViewById(R.id.tvNumerator);
        views.ratioView = (StatisticRatioView) itemView.findViewById(R.id.ratioView);
        views.optionText.setText(MapValues.getString(data, "option"));
        views.voteText.setText(MapValues.getString(data, "vote"));
        // The ratio arrives as a percentage and the bar takes a fraction, e.g. 45 becomes 0.45; a
        // missing key gives 0.
        float ratio = MapValues.getFloat(data, "ratio") / 100;
        boolean highlight = MapValues.getBoolean(data, "highlight");
        if (highlight) {
            views.voteText.setTextColor(primaryColor);
            views.ratioView.setProgress(ratio, primaryColor);
        } else {
            views.voteText.setTextColor(secondaryColor);
            views.ratioView.setProgress(ratio, secondaryColor);
        }

    }

    @Override
    protected void bindContent() {
        List<HashMap<String, Object>> contentList = section.contentAsHashMapList();
        // A null list is treated as empty, so no rows are added.
        int size = contentList == null ? 0 : contentList.size();
        // Clearing first keeps a recycled holder from stacking rows from its previous section.
        container.removeAllViews();
        for (int i = 0; i < size; i++) {
            addItem(container, contentList.get(i));
        }
    }
}
