/*
 * Draws a radar chart and a matching list of rows from the item's content, parsed as a list of
 * RadarItem. Each entry adds one vertex value of numerator over denominator and one row showing
 * its name and numerator. The chart gets as many polygon sides as there are entries. With no item
 * set, bind uses randomly generated entries instead.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.widget.radarview.RadarChartView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RadarComponent extends BaseComponent<NodeData.Item> {

    LinearLayout itemContainer;
    RadarChartView radarView;

    public RadarComponent(Context context) {
        super(context);
    }

    private List<NodeData.RadarItem> createMockItems() {
        // Math.random is below 1, so this yields 3, 4 or 5 entries, each with denominator 100 and
        // a numerator from 0 to 99.
        int num = (int) (Math.random() * 3) + 3;
        List<NodeData.RadarItem> items = new ArrayList<>(num);
        for (int i = 0; i < num; i++) {
            NodeData.RadarItem item = new NodeData.RadarItem();
            item.name = "模拟" + i;
            item.denominator = 100;
            item.numerator = (int) (Math.random() * 100);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void bind() {
        List<NodeData.RadarItem> items;
        if (item == null) {
            items = createMockItems();
        }
        else {
            items = item.getContent(new TypeToken<List<NodeData.RadarItem>>() {});
        }

        // When nothing is parsed or the list is empty, bind returns before clearing, leaving the
        // previous rows and chart in place.
        if (items == null || items.size() == 0) {
            return;
        }

        // Clearing first keeps repeated binds from stacking rows.
        itemContainer.removeAllViews();
        List<Float> percentages = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();

        for (NodeData.RadarItem chartItem : items) {
            // The 1f factor forces float division, e.g. 45 over 60 gives 0.75 rather than 0; a
            // zero denominator yields Infinity or NaN instead of throwing.
            percentages.add(1f * chartItem.numerator / chartItem.denominator);
            descriptions.add(chartItem.name);
            View view = LayoutInflater.from(context).inflate(R.layout.item_statistic_radar, itemContainer, false);
            TextView name = (TextView) view.findViewById(R.id.radar_item_name);
            TextView value = (TextView) view.findViewById(R.id.radar_item_value);
            name.setText(chartItem.name);
            value.setText(chartItem.numerator + "");
            itemContainer.addView(view);
        }

        // The side count is set from the same list as the values, so the two always match.
        radarView.setPolygonNumbers(percentages.size());
        radarView.setDatas(percentages);
        radarView.setDescriptions(descriptions);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_radar, null);
        radarView = (RadarChartView) rootView.findViewById(R.id.radarView);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.item_container);
    }
}
