/*
 * Shows a list of statistics as swipeable pages of image grids, with one index dot per page. bind
 * parses the item content and hands it to StatisticImagePagerAdapter. When there is more than one
 * page, it inflates one dot per page and highlights dot 0. The shared pageListener then moves the
 * highlight as pages are selected, and currentIndex remembers which dot to dim.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StatisticImageComponent extends BaseComponent<NodeData.Item> {

    private WrapContentViewPager pager;
    private LinearLayout indexLayout;
    private int pagePadding = 60;
    /**
     * Index of the highlighted dot; reset to 0 at each bind that builds dots.
     */
    private int currentIndex = 0;

    public StatisticImageComponent(Context context) {
        super(context);

        // Converts 60 dp to pixels for the screen's density, for example 180 px at density 3.
        pagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pagePadding, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void bind() {
        // Missing or empty content returns early and leaves whatever was bound before.
        if (item.content == null) return;

        List<NodeData.Statistic> statistics = item.getContent(new TypeToken<List<NodeData.Statistic>>(){});
        if (statistics == null || statistics.size() == 0) return;

        StatisticImagePagerAdapter adapter = new StatisticImagePagerAdapter(context, statistics);
        pager.setAdapter(adapter);

        // count is the number of pages, not statistics: 30 statistics give 3 pages and therefore 3
        // dots.
        int count = adapter.getCount();
        if (count <= 1)  {
            indexLayout.removeAllViews();
            pager.clearOnPageChangeListeners();
        } else {
            indexLayout.removeAllViews();
            // Removing before adding keeps repeated binds from registering the listener twice.
            pager.removeOnPageChangeListener(pageListener);
            pager.addOnPageChangeListener(pageListener);
            for (int i = 0; i < count; i++) {
                LayoutInflater.from(context).inflate(R.layout.component_statistic_image_pager_index, indexLayout, true);
            }
            currentIndex = 0;
            indexLayout.getChildAt(currentIndex).setBackgroundResource(R.drawable.round_solid_primary);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_statistic_image, null);
        pager = (WrapContentViewPager) rootView.findViewById(R.id.viewPager);
        indexLayout = (LinearLayout) rootView.findViewById(R.id.indexLayout);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dims the previously selected dot before lighting the new one.
            indexLayout.getChildAt(currentIndex).setBackgroundResource(R.drawable.round_solid_text_gray);
            indexLayout.getChildAt(position).setBackgroundResource(R.drawable.round_solid_primary);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
