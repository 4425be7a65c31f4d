/*
 * Shows a section's images as an endlessly scrolling banner with dot indicators and an optional
 * timed auto-advance. bindContent reads the section's click function and content list, builds the
 * dots, then builds one page per item plus a mirror page at each end, and starts the timer. The
 * pager rests on page 1. When a scroll settles on a mirror page, it jumps without animation to the
 * real page that the mirror copies, so swiping keeps going round. Touching the pager pauses the
 * timer and lifting the finger resumes it, and tapping an image posts the section's click function
 * on the event bus with that image's chip id.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder {
    private ViewPager viewPager;
    private LinearLayout dotContainer;

    /**
     * Prebuilt page views, two more than the content items; the adapter adds and removes these
     * same views rather than inflating new ones.
     */
    private List<View> pageViews;
    private List<HashMap<String, Object>> contents;

    private PageData.Function onClick;

    /**
     * True while the timer should keep advancing; the handler checks it before each step, so
     * clearing it ends the chain even if a message is already queued.
     */
    private boolean autoScrolling;
    /**
     * Pager position including the mirror pages, refreshed only when a scroll settles; each
     * auto-scroll step is computed from it.
     */
    int currentPage;

    public BannerViewHolder(View view) {
        super(view);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        dotContainer = (LinearLayout) view.findViewById(R.id.dotContainer);

        // If binding happens before layout, the pager width is zero and the height set during
        // binding comes out zero; this one-shot listener runs adjustHeight again once real widths
        // exist.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so that later layouts do not resize the pager again.
            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustHeight();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // startAutoScroll can run again on each touch release without clearing earlier
            // messages, so dropping any other queued step keeps a single 5-second chain running.
            removeMessages(0);
            if (autoScrolling && section.getLoop()) {
                // With 3 items the pages are 0 to 4: page 1 goes to 2, and page 3 goes to 4, the
                // copy of the first item, which the idle handler then swaps for page 1. Page 4
                // goes to 4 % 4 + 1 = 1.
                int index = currentPage % (contents.size() + 1) + 1;
                viewPager.setCurrentItem(index);
                sendEmptyMessageDelayed(0, 5000L);
            }
        }
    };

    private void startAutoScroll() {
        // One item or none gets no timer; the section's loop flag decides whether the first step
        // is scheduled at all.
        if (contents.size() < 2) {
            autoScrolling = false;
        } else {
            autoScrolling = true;
            if (section.getLoop()) {
                autoScrollHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        }
    }

    private void stopAutoScroll() {
        autoScrollHandler.removeMessages(0);
        autoScrolling = false;
    }

    private void initPager() {
        adjustHeight();
        createPageViews();

        // The adapter's count comes from pageViews, so createPageViews has to run before the
        // adapter is set.
        viewPager.setAdapter(new BannerPagerAdapter());
        // Starts on the first real item rather than on its mirror at page 0.
        viewPager.setCurrentItem(1);
        updateIndicator(currentPage = 1);
        // Clears listeners left from an earlier bind so that each settled scroll is handled once.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // jump from a wrap-around page to the real page it mirrors
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(contents.size(), false);
                        } else if (viewPager.getCurrentItem() == contents.size() + 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                        // Recorded after any jump, so the next auto-scroll step starts from a real
                        // page.
                        currentPage = viewPager.getCurrentItem();
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.logError("on page selected " + position);
                // Mirror pages give a dot index of -1 or the item count, so no dot lights until
                // the jump selects the real page.
                updateIndicator(position);
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // handleTouch always returns false, so the pager still receives the touch and can
                // be swiped.
                return handleTouch(v, event);
            }
        });
    }

    private void createPageViews() {
        pageViews = new ArrayList<>();
        // one extra page at each end so the pager can scroll endlessly
        int count = contents.isEmpty() ? 0 : contents.size() + 2;
        for (int i = 0; i < count; i++) {
            // Inflated without a parent; the adapter attaches each view to the pager when its page
            // is created.
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            pageViews.add(view);
        }
    }

    private void initDots() {
        int count = contents == null ? 0 : contents.size();
        // Zero or one item gets no indicator; in that case the old dots are hidden but not
        // removed.
        if (count < 2) {
            dotContainer.setVisibility(View.GONE);
        } else {
            dotContainer.setVisibility(View.VISIBLE);
            dotContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                LayoutInflater.from(context).inflate(R.layout.component_banner_pager_index, dotContainer, true);
            }
            // Lights the first dot to match the pager starting on page 1.
            dotContainer.getChildAt(0).setAlpha(1.0f);
        }
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int width = section.getWidth();
        int height = section.getHeight();
        float widthRelative = section.getWidthRelative();
        // A zero design width leaves the pager size unchanged, which also avoids dividing by zero.
        if (width != 0) {
            if (widthRelative == 0) {
                // Keeps the design aspect ratio at the pager's current width: a 750×300 design on
                // a 1080-pixel-wide pager gives 300 × 1080 / 750 = 432.
                layoutParams.height = (int) (height * (viewPager.getWidth() * 1.0f) / width);
                viewPager.setLayoutParams(layoutParams);
            } else {
                // The width is a fraction of the parent's width: 0.5 of a 1080-pixel parent gives
                // 540, and a 750×300 design then gets a height of 300 × 540 / 750 = 216 in integer
                // arithmetic.
                int viewWidth = (int) (widthRelative * ((View) viewPager.getParent()).getWidth());
                int viewHeight = (height * viewWidth / width);
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;
                viewPager.setLayoutParams(layoutParams);
            }
        }
    }

    private void handleClick(View view) {
        if (onClick != null) {
            // Cleared so that only this tap's chip id goes into the JSON passed along with the
            // section's child.
            sharedExtras.clear();
            sharedExtras.put("chipId", view.getTag(R.id.holder));
            onClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(onClick);
        }
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // The cases fall through: down, outside, move and any other action stop the timer, while
        // up and cancel restart it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_OUTSIDE:

            case MotionEvent.ACTION_MOVE:

            default:
                stopAutoScroll();

                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();

                break;
        }
        return false;
    }

    private void updateIndicator(int currentIndex) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            View view = dotContainer.getChildAt(i);
            // Dots are numbered from 0 but real pages from 1, because of the leading mirror page.
            if (i == currentIndex - 1) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.5f);
            }
        }
    }

    @Override
    protected void bindContent() {
        onClick = section.getOnClick();
        contents = section.contentAsHashMapList();

        // Dots are built before the pager because initPager lights the first dot.
        initDots();
        initPager();
        startAutoScroll();
    }

    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.logError("instantiateItem");
            View pageView = pageViews.get(position);
            container.addView(pageView);

            ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
            HashMap<String, Object> data;
            // Page 0 copies the last item and page size + 1 copies the first; any other page p
            // shows item p - 1.
            if (position == 0) {
                data = contents.get(contents.size() - 1);
            } else if (position == contents.size() + 1) {
                data = contents.get(0);
            } else {
                data = contents.get(position - 1);
            }

            com.bumptech.glide.Glide.with(context).load(MapValues.getString(data, "content")).into(imageView);
            // handleClick reads this tag back when the image is tapped.
            imageView.setTag(R.id.holder, MapValues.getString(data, "chipId"));
            // Images are clickable unless canClick is present and false; recreated pages reuse
            // views, so a listener left from earlier is cleared explicitly.
            if (MapValues.getBooleanOrDefault(data, "canClick", true)) {
                imageView.setOnClickListener(clickListener);
            } else {
                imageView.setOnClickListener(null);
            }

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pageViews and is added again if its page is recreated.
            container.removeView((View) object);
        }
    }
}
