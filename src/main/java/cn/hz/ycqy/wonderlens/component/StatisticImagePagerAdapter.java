/*
 * Splits a statistics list into pages of 12 for a ViewPager, each page a GridView. Each grid's
 * inner adapter shows one slice of the shared list, chosen by a start index and a length. Every
 * grid cell loads the statistic's image and shows numerator/denominator, and uses the primary
 * colour when the two are equal.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;

import java.util.List;

public class StatisticImagePagerAdapter extends android.support.v4.view.PagerAdapter {

    private final int pageSize = 12;
    private final int count;
    private final int pageCount;
    private List<NodeData.Statistic> statistics;
    private Context context;
    private int highlightColor;

    public StatisticImagePagerAdapter(Context context, List<NodeData.Statistic> data) {
        this.context = context;
        this.statistics = data;
        count = data.size();
        // Ceiling division: 30 items give (30+11)/12 = 3 pages, 24 give 2, and 0 give 0.
        pageCount = (count + pageSize - 1) / pageSize;
        highlightColor = context.getResources().getColor(R.color.primary);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = (GridView) LayoutInflater.from(context)
                .inflate(R.layout.component_statistic_image_pager, container, false);
        container.addView(view);
        int startIndex = position * pageSize;
        // Only the last page can be short: with 30 items, page 2 starts at 24 and holds 6.
        int itemCount = position == pageCount - 1 ? count - startIndex : pageSize;
        view.setAdapter(new StatisticGridAdapter(startIndex, itemCount));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Shows itemCount entries starting at startIndex in the outer list; getItem and getItemId just
     * return the position.
     */
    private class StatisticGridAdapter extends BaseAdapter {

        public int startIndex;
        public int itemCount;

        public StatisticGridAdapter(int startIndex, int itemCount) {
            this.startIndex = startIndex;
            this.itemCount = itemCount;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, without using convertView.
            View view = View.inflate(context, R.layout.component_statistic_image_pager_item, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
            NodeData.Statistic statistic = statistics.get(startIndex + position);
            com.bumptech.glide.Glide.with(context)
                    .load(statistic.image)
                    .into(ivIcon);
            tvCount.setText(statistic.numerator + "/" + statistic.denominator);
            // A completed statistic, such as 5/5, gets the highlight colour; all others keep the
            // layout's text colour.
            if (statistic.numerator == statistic.denominator) {
                tvCount.setTextColor(highlightColor);
            }
            return view;
        }
    }
}
