/*
 * Displays a page as a RecyclerView list of sections and manages the lifetime of every view holder
 * it creates. updateSections turns raw PageData sections into a flat list of SectionWrapper rows,
 * then refreshes either the whole list or only the rows DiffUtil finds changed. Each row's type
 * string picks a view type, and createHolder turns that back into a holder class and layout. Every
 * holder created is kept in one list so resumeHolders, pauseHolders and releaseHolders can pass
 * screen lifecycle calls to all of them. After releaseHolders the adapter reports no items until
 * updateSections is called again.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.HolderBoundEvent;
import cn.hz.ycqy.wonderlens.bean.PageConstant;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.holder.ImageLineHolder;
import cn.hz.ycqy.wonderlens.holder.PaperHolder;
import cn.hz.ycqy.wonderlens.holder.RecommendHolder;
import cn.hz.ycqy.wonderlens.holder.SwipeHolder;
import cn.hz.ycqy.wonderlens.holder.BackgroundHolder;
import cn.hz.ycqy.wonderlens.holder.IconHolder;
import cn.hz.ycqy.wonderlens.holder.PasswordHolder;
import cn.hz.ycqy.wonderlens.holder.ProgressHolder;
import cn.hz.ycqy.wonderlens.holder.RadioHolder;
import cn.hz.ycqy.wonderlens.holder.DownloadHolder;
import cn.hz.ycqy.wonderlens.holder.ActionViewHolder;
import cn.hz.ycqy.wonderlens.holder.LinkViewHolder;
import cn.hz.ycqy.wonderlens.holder.SpaceViewHolder;
import cn.hz.ycqy.wonderlens.holder.SwitchViewHolder;
import cn.hz.ycqy.wonderlens.holder.FoldTextViewHolder;
import cn.hz.ycqy.wonderlens.holder.CountdownViewHolder;
import cn.hz.ycqy.wonderlens.holder.MapValues;
import cn.hz.ycqy.wonderlens.holder.VideoViewHolder;
import cn.hz.ycqy.wonderlens.holder.StatisticViewHolder;
import cn.hz.ycqy.wonderlens.holder.AudioViewHolder;
import cn.hz.ycqy.wonderlens.holder.BaseViewHolder;
import cn.hz.ycqy.wonderlens.holder.BackgroundHolder2;
import cn.hz.ycqy.wonderlens.holder.BannerViewHolder;
import cn.hz.ycqy.wonderlens.holder.CheckboxHolder;
import cn.hz.ycqy.wonderlens.holder.CommentHolder;
import cn.hz.ycqy.wonderlens.holder.FocusHolder;
import cn.hz.ycqy.wonderlens.holder.ImageViewHolder;
import cn.hz.ycqy.wonderlens.holder.LensButtonHolder;
import cn.hz.ycqy.wonderlens.holder.MoreButtonHolder;
import cn.hz.ycqy.wonderlens.holder.ProductHolder;
import cn.hz.ycqy.wonderlens.holder.SectionDiffCallback;
import cn.hz.ycqy.wonderlens.holder.TitledPagerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter {

    /**
     * Flattened rows currently shown; null both before the first update and after releaseHolders,
     * and getItemCount reports 0 in that state.
     */
    private LinkedList<PageData.SectionWrapper> sections;

    private Context context;
    private EventBus eventBus;
    /**
     * Passed to each holder through setListener when it is bound.
     */
    private retrofit2.Retrofit callback;
    /**
     * Every holder ever created, in creation order, whether or not it is still on screen; only
     * releaseHolders empties it.
     */
    private List<BaseViewHolder> holders;
    private LayoutInflater inflater;
    private SectionDiffCallback diffCallback;
    /**
     * Written into every displayed "focus" body item during buildSections; it keeps its value for
     * later updateSections calls until updateSectionsTitled sets it again.
     */
    private String focusTitle = "";

    public PageAdapter(Context context, EventBus eventBus, retrofit2.Retrofit callback) {
        this.context = context;
        this.eventBus = eventBus;
        this.callback = callback;
        holders = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        diffCallback = new SectionDiffCallback();
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Some section types share a layout, so they are mapped to one type before lookup:
        // "image-map" uses the "image" view type, and "button-scan", "button-share" and "triangle"
        // use the "button" view type.
        String type = sections.get(position).getType();
        if ("image-map".equals(type)) {
            type = "image";
        } else if ("button-scan".equals(type) || "button-share".equals(type) || "triangle".equals(type)) {
            type = "button";
        }
        return PageConstant.getIndex(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Flattens raw sections into adapter rows, in order: one row for each displayed section,
     * followed by rows for its displayed body items. headerIndex follows the run of hidden
     * sections at the start, so only the first displayed section is flagged as the header, and
     * only when every section before it is hidden. For example, with [hidden, hidden, shown,
     * shown], headerIndex becomes 2, so section 2 is flagged and section 3 is not. With [shown,
     * hidden, shown], section 0 is flagged and headerIndex stays 0, so section 2 is not flagged.
     */
    public LinkedList<PageData.SectionWrapper> buildSections(List<PageData.Section> raw) {
        LinkedList<PageData.SectionWrapper> sections = new LinkedList<>();
        int size = raw.size();
        int headerIndex = 0;
        for (int i = 0; i < size; i++) {
            PageData.Section section = raw.get(i);
            if (!section.display) {
                if (headerIndex == i) {
                    headerIndex += 1;
                }
            } else {
                sections.add(new PageData.SectionWrapper(section, i == headerIndex));
                List body = section.body;
                int size1 = body.size();
                for (int j = 0; j < size1; j++) {
                    // Body items are handled as raw HashMaps, so an item of any other type fails
                    // this cast.
                    HashMap map = (HashMap) body.get(j);
                    String type = MapValues.getString(map, "type");
                    // Body items typed "header" or "footer" never get a row of their own.
                    if ("header".equals(type) || "footer".equals(type)) continue;
                    // A body item with no "display" key counts as displayed.
                    if (MapValues.getBooleanOrDefault(map, "display", true)) {
                        sections.add(new PageData.SectionWrapper(map));
                    }
                    // The title is written into the map after its wrapper has been built from it.
                    // This runs for hidden focus items too.
                    if ("focus".equals(MapValues.getString(map, "type"))) {
                        map.put("title", focusTitle);
                    }
                }
            }
        }
        return sections;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder v) {
        // When a row scrolls off and its holder is recycled, the holder is told to stop.
        attachHolder((BaseViewHolder) v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public void attachHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onStop();
    }

    /**
     * Hands the holder the bus and the listener before bindSection, so both are set when the
     * section is bound. The section comes from the current list by adapter position.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        holder.setEventBus(eventBus)
                .setListener(callback)
                .bindSection(sections.get(position));

        // Announce the bound item on the event bus
        eventBus.post(new HolderBoundEvent());
    }

    /**
     * On the first call there is no old list to compare, so the whole list is redrawn. On later
     * calls the old and new lists go to SectionDiffCallback and DiffUtil works out which rows
     * changed, with move detection on. this.sections is swapped to the new list before
     * dispatchUpdatesTo, so any bind that follows reads the new rows.
     */
    public void updateSections(LinkedList<PageData.Section> raw) {
        if (sections == null) {
            sections = buildSections(raw);
            notifyDataSetChanged();
            return;
        }
        LinkedList<PageData.SectionWrapper> sections = buildSections(raw);
        diffCallback.setLists(this.sections, sections);
        this.sections = sections;
        DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(this);
    }

    public void updateSectionsTitled(LinkedList<PageData.Section> raw, String title) {
        // Set before rebuilding so that buildSections writes this title into every focus item.
        focusTitle = title;
        updateSections(raw);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // A view type of -1 gives an empty type. That type, and any type not listed below, falls
        // through to SpaceViewHolder.
        String type = viewType == -1 ? "" : PageConstant.getType(viewType);
        if ("header".equals(type)) {
            holder = new BackgroundHolder2(inflater.inflate(R.layout.page_header_layout, parent, false));
        } else if ("focus".equals(type)) {
            holder = new FocusHolder(inflater.inflate(R.layout.page_focus_layout, parent, false));
        } else if ("text".equals(type)) {
            holder = new FoldTextViewHolder(inflater.inflate(R.layout.component_text, parent, false));
        } else if ("image-lock".equals(type)) {
            holder = new IconHolder(inflater.inflate(R.layout.component_lock, parent, false));
        } else if ("image".equals(type)) {
            holder = new BackgroundHolder(inflater.inflate(R.layout.component_image, parent, false));
        } else if ("password-inputbox".equals(type)) {
            holder = new PasswordHolder(inflater.inflate(R.layout.component_password_input, parent, false));
        } else if ("timer".equals(type)) {
            holder = new CountdownViewHolder(inflater.inflate(R.layout.component_timer, parent, false));
        } else if ("button".equals(type)) {
            holder = new LensButtonHolder(inflater.inflate(R.layout.component_text_button, parent, false));
        } else if ("radio".equals(type)) {
            holder = new RadioHolder(inflater.inflate(R.layout.component_radio, parent, false));
        } else if ("checkbox".equals(type)) {
            holder = new CheckboxHolder(inflater.inflate(R.layout.component_checkbox, parent, false));
        } else if ("roll-image".equals(type)) {
            holder = new ActionViewHolder(inflater.inflate(R.layout.component_roll_image_button, parent, false));
        } else if ("audio".equals(type)) {
            holder = new AudioViewHolder(inflater.inflate(R.layout.component_audio, parent, false));
        } else if ("video".equals(type)) {
            holder = new VideoViewHolder(inflater.inflate(R.layout.component_video, parent, false));
        } else if ("image-display".equals(type)) {
            holder = new TitledPagerViewHolder(inflater.inflate(R.layout.component_illustrated, parent, false));
        } else if ("image-carousel".equals(type)) {
            holder = new BannerViewHolder(inflater.inflate(R.layout.component_banner, parent, false));
        } else if ("chest".equals(type)) {
            holder = new ProductHolder(inflater.inflate(R.layout.page_chest_layout, parent, false));
        } else if ("comment".equals(type)) {
            holder = new CommentHolder(inflater.inflate(R.layout.component_comment, parent, false));
        } else if ("resource".equals(type)) {
            holder = new DownloadHolder(inflater.inflate(R.layout.component_download, parent, false));
        } else if ("vote".equals(type)) {
            holder = new StatisticViewHolder(inflater.inflate(R.layout.component_statistic_text, parent, false));
        } else if ("image-line".equals(type)) {
            holder = new ImageLineHolder(inflater.inflate(R.layout.page_image_line_layout, parent, false));
        } else if ("image-chip".equals(type)) {
            holder = new ImageViewHolder(inflater.inflate(R.layout.component_statistic_image, parent, false));
        } else if ("switch".equals(type)) {
            holder = new SwitchViewHolder(inflater.inflate(R.layout.page_switch_layout, parent, false));
        } else if ("button-more".equals(type)) {
            holder = new MoreButtonHolder(inflater.inflate(R.layout.page_button_more_layout, parent, false));
        } else if ("image-swipe".equals(type)) {
            holder = new SwipeHolder(inflater.inflate(R.layout.page_image_swipe_layout, parent, false));
        } else if ("progress".equals(type)) {
            holder = new ProgressHolder(inflater.inflate(R.layout.page_progress_layout, parent, false));
        } else if ("image-paper".equals(type)) {
            holder = new PaperHolder(inflater.inflate(R.layout.page_image_paper_layout, parent, false));
        } else if ("image-recommend".equals(type)) {
            holder = new RecommendHolder(inflater.inflate(R.layout.page_image_recommend_layout, parent, false));
        } else if ("scan".equals(type)) {
            holder = new LinkViewHolder(inflater.inflate(R.layout.page_scan_layout, parent, false));
        } else {
            holder = new SpaceViewHolder(inflater.inflate(R.layout.page_section_layout, parent, false));
        }
        //保存创建的holder对象
        holders.add(holder);
        return holder;
    }

    /**
     * Reaches every holder created so far, including ones not currently on screen.
     */
    public void resumeHolders() {
        int count = holders.size();
        for (int i = 0; i < count; i++) {
            BaseViewHolder holder = holders.get(i);
            if (holder != null) holder.onResume();
        }
    }

    public void pauseHolders() {
        int count = holders.size();
        for (int i = 0; i < count; i++) {
            BaseViewHolder holder = holders.get(i);
            if (holder != null) holder.onPause();
        }
    }

    /**
     * Destroys every tracked holder, then forgets both holders and rows. The next updateSections
     * call then takes the full-refresh path again.
     */
    public void releaseHolders() {
        int count = holders.size();
        for (int i = 0; i < count; i++) {
            BaseViewHolder holder = holders.get(i);
            if (holder != null) holder.onDestroy();
        }
        holders.clear();
        if (sections != null) {
            sections.clear();
            sections = null;
        }
    }

}
