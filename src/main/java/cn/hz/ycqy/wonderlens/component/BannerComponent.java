/*
 * Shows a paged image banner that loops endlessly and can move forward on its own timer. bind
 * parses the item's photo list, builds one dot per photo, then sets up the pager with
 * photos.size()+2 pages: page 0 mirrors the last photo and the final page mirrors the first. When
 * scrolling stops on a mirror page, the pager jumps without animation to the real page it mirrors.
 * A Handler moves one page forward every loopDelay ms while autoScrolling is set and the item
 * allows looping, and touches, onStart and onStop switch that timer off and on. The pager's height
 * follows the item's aspect ratio, computed at bind and again after the first layout.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BannerComponent extends BaseComponent<NodeData.Item> {

    ViewPager pager;
    LinearLayout dotContainer;
    List<NodeData.Photo> photos;
    /**
     * Gate read by the handler, so a tick that arrives after stopAutoScroll has cleared it does
     * nothing.
     */
    boolean autoScrolling;
    /**
     * Pager index of the last settled page, updated only when scrolling goes idle; the handler
     * steps forward from it.
     */
    int currentPosition;
    /**
     * Delay between automatic page moves, in milliseconds.
     */
    int loopDelay = 5000;
    /**
     * One view per pager page, index-aligned with pager positions, so it holds photos.size()+2
     * entries.
     */
    private List<View> pageViews;

    private View.OnClickListener itemClickListener = ClickableComponentClickListener.create(this);

    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops other pending ticks, so once this one reschedules, only the message it sends
            // is queued.
            removeMessages(0);
            if (autoScrolling && item.loop) {
                // Example with 3 photos (pages 0..4): from 1, 2 and 3 it moves to 2, 3 and 4. Page
                // 4 mirrors the first photo, and the idle handler then jumps to 1. The modulo
                // keeps the result within 1..size+1.
                int nextPos = currentPosition % (photos.size() + 1) + 1;
                pager.setCurrentItem(nextPos);
                sendEmptyMessageDelayed(0, loopDelay);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: it unregisters itself first, then recomputes the height now that the
            // pager and its parent have real widths, which may still be 0 at bind.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustHeight();
        }
    };

    public BannerComponent(Context context) {
        super(context);
    }

    /**
     * Highlights the dot for a pager position, offset by one for the leading mirror page; position
     * 0 or size+1 matches no dot, so every dot is drawn unselected.
     */
    private void updateDots(int position) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            ImageView dot = (ImageView) dotContainer.getChildAt(i);
            if (i == position - 1) {
                dot.setImageResource(R.drawable.round_solid_primary);
            } else {
                dot.setImageResource(R.drawable.round_solid_secondary);
            }
        }
    }

    class BannerPagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.logError("instantiateItem");
            View pageView = pageViews.get(position);
            container.addView(pageView);
            ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
            imageView.setOnClickListener(itemClickListener);
            // The tag carries the detail string read by onImageClicked, and the index maps each
            // page to the photo it shows. With 3 photos, page 0 gives (0-1+3)%3 = 2, page 4 gives
            // 6%3 = 0, and page 2 gives 1.
            imageView.setTag(R.id.holder, photos.get((position - 1 + photos.size()) % photos.size()).detail);

            // The first and last pages mirror the opposite ends for endless looping
            if (position == 0) {
                com.bumptech.glide.Glide.with(context)
                        .load(photos.get(photos.size() - 1).image)
                        .into(imageView);
            } else if (position == photos.size() + 1) {
                com.bumptech.glide.Glide.with(context)
                        .load(photos.get(0).image)
                        .into(imageView);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .load(photos.get(position - 1).image)
                        .into(imageView);
            }
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    void onImageClicked(View v) {
        // A null or empty detail means tapping the photo opens nothing.
        String extra = (String) v.getTag(R.id.holder);
        if (!TextUtils.isEmpty(extra)) {
            NodeDetailFragment.start(context, extra);
        }
    }

    /**
     * Pauses auto-scrolling while a finger is down or moving and restarts it on release or cancel.
     * Returning false leaves the event to the pager, so swiping still works.
     */
    boolean onPagerTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        return false;
    }

    private void startAutoScroll() {
        // With fewer than two photos there is nothing to rotate, so the timer is never armed.
        if (photos.size() < 2) {
            autoScrolling = false;
        } else {
            autoScrolling = true;
            if (item.loop) {
                scrollHandler.sendEmptyMessageDelayed(0, loopDelay);
            }
        }
    }

    /**
     * Removing the pending tick and clearing the flag together keep a tick already in flight from
     * moving the pager.
     */
    private void stopAutoScroll() {
        scrollHandler.removeMessages(0);
        autoScrolling = false;
    }

    private void setupPager() {
        // Sized before the adapter is set; the width can still be 0 here, which is why the layout
        // listener runs this again.
        adjustHeight();

        // Page views must exist before the adapter is set, because its getCount reads pageViews.
        createPageViews();

        BannerPagerAdapter adapter = new BannerPagerAdapter();
        pager.setAdapter(adapter);

        // Starts on page 1, the first real photo, not on the mirror at 0.
        currentPosition = 1;
        pager.setCurrentItem(currentPosition);

        updateDots(1);

        // Clearing first keeps a rebind from stacking a second listener.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.logError("on page selected " + position);
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Jump from a wrap-around page back to the real one it mirrors
                        if (pager.getCurrentItem() == 0) {
                            pager.setCurrentItem(photos.size(), false);
                        } else if (pager.getCurrentItem() == photos.size() + 1) {
                            pager.setCurrentItem(1, false);
                        }
                        // Recorded after the jump, so the handler steps from the real page and not
                        // from a mirror.
                        currentPosition = pager.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        pager.setOnTouchListener(ClickableComponentTouchListener.create(this));
    }

    private void createPageViews() {
        pageViews = new ArrayList<>();
        // Two extra pages hold the mirrors at both ends; they are inflated without a parent
        // because instantiateItem attaches them.
        for (int i = 0; i < photos.size() + 2; i++) {
            View pageView = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            pageViews.add(pageView);
        }
    }

    private void createDots() {
        dotContainer.removeAllViews();
        for (int i = 0; i < photos.size(); i++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(context.getResources().getDrawable(R.drawable.round_solid_secondary));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gap of 10 dp before each dot, converted to pixels.
            params.leftMargin = ViewUtils.dp2px(context, 10);
            dotContainer.addView(dot, params);
        }
        dotContainer.getChildAt(0).setBackgroundResource(R.drawable.round_solid_primary);
    }

    /**
     * A width of 0 skips resizing, which also avoids dividing by zero. Example: pager 1080 px wide
     * and item 750×400 gives height 576. With widthRelative 0.5, the width is half the parent's,
     * 540, and the height is 540*400/750 = 288, using integer division.
     */
    private void adjustHeight() {
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        if (item.width != 0) {
            if (item.widthRelative == 0) {
                params.height = (int) (pager.getWidth() * 1f * item.height / item.width);
                pager.setLayoutParams(params);
            } else {
                int width = ((View) pager.getParent()).getWidth();
                if (width == 0) {
                    return;
                }
                int pagerWidth = (int) (width * item.widthRelative);
                int pagerHeight = pagerWidth * item.height / item.width;
                params.width = pagerWidth;
                params.height = pagerHeight;
                pager.setLayoutParams(params);
                LogUtil.logError("height=" + pagerHeight);
            }
        }
    }

    @Override
    protected void bind() {
        LogUtil.logError("BannerComponent render");
        // photos must be set before the three calls below, which all read it.
        photos = item.getContent(new TypeToken<List<NodeData.Photo>>(){});
        createDots();
        setupPager();
        startAutoScroll();
    }

    @Override
    protected void createView(ViewGroup parent) {
        LogUtil.logError("BannerComponent init");
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.component_banner, parent, false);
        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        dotContainer = (LinearLayout) rootView.findViewById(R.id.dotContainer);
        // The listener removes itself after the first layout pass and then resizes the pager.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Resumes the timer when the host starts; onStop removes any pending tick.
     */
    @Override
    public void onStart() {
        startAutoScroll();
    }

    @Override
    public void onStop() {
        stopAutoScroll();
    }
}
