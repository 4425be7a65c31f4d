/*
 * Binds a titled section whose items are laid out as grid pages in a swipeable pager, with an
 * optional sort button and page dots. bindContent sets the title and shows the button only when
 * the section supplies button text. It builds the grid adapter from the section's row and column
 * counts, item size and style, and adds one dot per page when there are at least two pages.
 * Tapping an image posts a "lens_image_display" pair with its chip id, then the section's
 * image-click function, on the event bus; tapping the button posts the button-click function.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.component.IllustratedPagerAdapter;
import cn.hz.ycqy.wonderlens.component.WrapContentViewPager;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class TitledPagerViewHolder extends BaseViewHolder {
    private TextView title;
    private ButtonLayout sortButton;

    private WrapContentViewPager viewPager;
    private LinearLayout indexLayout;

    /**
     * The page whose dot is lit; reset to 0 on each bind.
     */
    private int currentPage = 0;

    private PageData.Function onImageClick;
    private PageData.Function onButtonClick;

    public TitledPagerViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tvTitle);
        sortButton = (ButtonLayout) itemView.findViewById(R.id.sbSort);
        // The click wiring is set once here; bindContent only changes the button's text and
        // visibility.
        sortButton.setClickAction(buttonClickListener).setStyle(1);

        viewPager = (WrapContentViewPager) itemView.findViewById(R.id.viewPager);
        indexLayout = (LinearLayout) itemView.findViewById(R.id.indexLayout);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            indexLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.round_solid_text_gray);
            indexLayout.getChildAt(position).setBackgroundResource(R.drawable.round_solid_primary);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleImageClick(v);
        }
    };
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleButtonClick(v);
        }
    };

    void handleButtonClick(View v) {
        if (onButtonClick != null) {
            // Unlike an image tap, no chip id is added to the parameters.
            onButtonClick.flatParamList(section.getChild());
            eventBus.post(onButtonClick);
        }
    }

    void handleImageClick(View v) {
        if (onImageClick != null) {
            // Cleared so that the JSON carries only this image's chip id.
            sharedExtras.clear();
            sharedExtras.put("chipId", v.getTag(R.id.holder));
            onImageClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            LogUtil.logError("lens_image_display");
            // The display pair is posted before the click function.
            eventBus.post(new OrderedStringPair("lens_image_display", v.getTag(R.id.holder).toString()));
            eventBus.post(onImageClick);
        }
    }

    @Override
    protected void bindContent() {
        onImageClick = section.getOnImageClick();
        String title2 = section.getButtonContent();
        // No button text means no button; onButtonClick is read only when the button is shown.
        if (TextUtils.isEmpty(title2)) {
            sortButton.setVisibility(View.GONE);
        } else {
            sortButton.setVisibility(View.VISIBLE);
            sortButton.setContentText(title2);
            onButtonClick = section.getOnButtonClick();
        }

        title.setText(section.getTitle());
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();
        List<HashMap<String, Object>> contentList = section.contentAsHashMapList();
        // A new adapter is built on every bind from the section's current counts, size and style.
        IllustratedPagerAdapter adapter = new IllustratedPagerAdapter(context, contentList, section.getRowCount(),
                section.getColumnCount(), section.getWidth(), section.getHeight(), section.getStyle(), imageClickListener);
        viewPager.setAdapter(adapter);
        // Requests a new layout pass now that the pager has new content.
        viewPager.requestLayout();
        currentPage = 0;
        int count = adapter.getCount();
        if (count > 1) {
            indexLayout.removeAllViews();
            indexLayout.setVisibility(View.VISIBLE);
            // Removing before adding stops a rebind from stacking duplicate listeners.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
            for (int i = 0; i < count; i++) {
                LayoutInflater.from(context).inflate(R.layout.component_statistic_image_pager_index, indexLayout,
                        true);
            }
            indexLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.round_solid_primary);
        } else {
            indexLayout.setVisibility(View.GONE);
            // With one page or none there are no dots, and listeners left from an earlier bind are
            // removed.
            viewPager.clearOnPageChangeListeners();
        }
    }
}
