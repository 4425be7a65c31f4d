/*
 * Binds a section's content list to a swipeable image pager and, when there is more than one page,
 * to a row of page dots. Tapping an image posts the section's click function on the event bus,
 * with the image's chip id packed as JSON. Each page change greys the previously lit dot and
 * lights the dot of the new page.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.component.WrapContentViewPager;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class ImageViewHolder extends BaseViewHolder {
    private WrapContentViewPager viewPager;
    private LinearLayout indexLayout;

    /**
     * The dot currently lit; onPageSelected greys this one before lighting the new page.
     */
    private int currentIndex = 0;

    private PageData.Function onClick;

    public ImageViewHolder(View itemView) {
        super(itemView);
        LogUtil.logError("PageImageChipViewHolder");
        viewPager = (WrapContentViewPager) itemView.findViewById(R.id.viewPager);
        indexLayout = (LinearLayout) itemView.findViewById(R.id.indexLayout);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            indexLayout.getChildAt(currentIndex).setBackgroundResource(R.drawable.round_solid_text_gray);
            indexLayout.getChildAt(position).setBackgroundResource(R.drawable.round_solid_primary);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    private void handleClick(View v) {
        if (onClick != null) {
            // Cleared so that only this tap's chip id is serialized into the parameters.
            sharedExtras.clear();
            sharedExtras.put("chipId", v.getTag(R.id.holder));
            onClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(onClick);
        }
    }

    @Override
    protected void bindContent() {
        onClick = section.getOnClick();
        List<HashMap<String, Object>> contentList = section.contentAsHashMapList();
        ChipPagerAdapter adapter = new ChipPagerAdapter(context, contentList, clickListener);
        viewPager.setAdapter(adapter);
        int count = adapter.getCount();
        // One dot per page, and only when there is more than one page to move through.
        if (count > 1) {
            indexLayout.removeAllViews();
            indexLayout.setVisibility(View.VISIBLE);
            // Removing before adding stops a rebind from registering the same listener twice.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
            for (int i = 0; i < count; i++) {
                LayoutInflater.from(context).inflate(R.layout.component_statistic_image_pager_index, indexLayout,
                        true);
            }
            // Reset on each bind so that the first dot is the one lit for the new adapter.
            currentIndex = 0;
            indexLayout.getChildAt(currentIndex).setBackgroundResource(R.drawable.round_solid_primary);
        } else {
            indexLayout.setVisibility(View.GONE);
            // A single page needs no indicator, so listeners left from an earlier bind are
            // dropped.
            viewPager.clearOnPageChangeListeners();
        }
    }
}
