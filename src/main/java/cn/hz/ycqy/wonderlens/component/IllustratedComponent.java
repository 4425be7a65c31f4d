/*
 * Shows a titled, paged grid of collection entries with an optional sort button and page dots.
 * bind takes the sort options and the raw content list from the item. refreshPager sorts that raw
 * list in place by the chosen option's orderBy, then converts the item's content into
 * IllustratedItem objects for a new pager adapter. Each tap on the sort button moves to the next
 * option in a cycle and rebuilds the pager, and a tap on an entry opens the detail whose id the
 * adapter stored on the icon.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * 图鉴
 */
public class IllustratedComponent extends BaseComponent<NodeData.Item> {
    private TextView titleText;
    private ButtonLayout sortButton;
    private WrapContentViewPager viewPager;
    private LinearLayout indexLayout;

    private List<LinkedTreeMap<String, Object>> sortOptions;
    private List<LinkedTreeMap<String, Object>> contentList;
    private NodeData.IllustratedComparator comparator;
    /**
     * Number of sort options; it is set only when the item has at least one option, and it is the
     * modulus that cycles currentSort.
     */
    private int sortCount;
    private int currentSort;
    /**
     * Page whose dot is highlighted; onPageSelected reads it to clear the old dot before storing
     * the new page.
     */
    private int currentPage = 0;

    public IllustratedComponent(Context context) {
        super(context);
    }


    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int paramInt) {
        }

        @Override
        public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
        }

        @Override
        public void onPageSelected(int paramInt) {
            // This listener is attached only when there are two or more pages, so both dots exist.
            indexLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.round_solid_text_gray);
            indexLayout.getChildAt(paramInt).setBackgroundResource(R.drawable.round_solid_primary);
            currentPage = paramInt;
        }

    };

    private View.OnClickListener itemClickListener = ItemClickListener.create(this);
    private View.OnClickListener sortClickListener = SortToggleClickListener.create(this);

    void nextSort(final View view) {

        // Cycles through the options, e.g. with 3 options the index goes 0, 1, 2 and then back to
        // 0.
        currentSort = (currentSort + 1) % sortCount;
        refreshPager();
    }

    final void onItemClick(View view) {
        // The adapter stored this entry's detail id under R.id.holder on the clicked icon.
        String detailId = (String) view.getTag(R.id.holder);
        NodeDetailFragment.start(context, detailId);
    }

    @Override
    protected void bind() {
        if (item.content == null) {
            // 数据不完整 不显示
            return;
        }

        // 排序方式
        if (item.prioritizer instanceof List && !((List<?>) item.prioritizer).isEmpty()) {
            // Reached only for a non-empty list, so sortCount is at least 1 and the modulo in
            // nextSort and refreshPager never divides by zero.
            sortOptions = (List<LinkedTreeMap<String, Object>>) item.prioritizer;
            sortCount = sortOptions.size();
            currentSort = 0;
        } else {
            sortOptions = null;
        }

        if (item.content instanceof List) {
            contentList = (List<LinkedTreeMap<String, Object>>) item.content;
        }
        titleText.setText(item.title);

        if (sortOptions == null){
            sortButton.setVisibility(View.GONE);
        }
        refreshPager();
    }


    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_illustrated, null);

        // 标题
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        // 排序按钮
        sortButton = (ButtonLayout) rootView.findViewById(R.id.sbSort);
        sortButton.setClickAction(sortClickListener)
                  .setStyle(1);


        // 内容
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.viewPager);
        indexLayout = (LinearLayout) rootView.findViewById(R.id.indexLayout);

        comparator = new NodeData.IllustratedComparator();
    }


    public void refreshPager() {
        // show order
        if (sortOptions != null) {
            LinkedTreeMap<String, Object> option = sortOptions.get(currentSort);

            comparator.setOrderBy((List<LinkedTreeMap<String, Object>>) option.get("orderBy"));

            // The button names the order a tap will switch to, e.g. with options A and B and
            // currentSort 1 it shows A.
            LinkedTreeMap<String, Object> option2 = sortOptions.get((currentSort + 1) % sortCount);
            sortButton.setContentText((String) option2.get("name"));
            // 排序
            Collections.sort(contentList, comparator);
        }


        List<NodeData.IllustratedItem> displayList = item.getContent(new TypeToken<List<NodeData.IllustratedItem>>() {

        });
        if (displayList == null || displayList.size() == 0) {
            return;
        }

        // 每页显示rows行columns列
        // 点击view外层布局, item(detail) : fragment显示详情
        final PagerAdapter adapter = new IllustratedPagerAdapter(context, displayList, item.rows, item.columns, item.width, item.height, itemClickListener);

        // A new adapter on each refresh starts the pager from its first page, so currentPage is
        // reset to 0 to match.
        viewPager.setAdapter(adapter);

        currentPage = 0;
        int pageCount = adapter.getCount();
        // 有多页,显示页码.
        if (pageCount > 1) {
            indexLayout.removeAllViews();
            // Removing before adding keeps the listener from being registered twice across
            // refreshes.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
            for (int i = 0; i < pageCount; i++) {
                // With attachToRoot set to true, each dot is added straight into indexLayout, one
                // per page.
                LayoutInflater.from(context)
                              .inflate(R.layout.component_statistic_image_pager_index, indexLayout, true);
            }
            indexLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.round_solid_primary);
        } else {
            indexLayout.removeAllViews();
            // A single page needs no dots, so every page listener is dropped.
            viewPager.clearOnPageChangeListeners();
        }
    }

}
