/*
 * Shared base for RecyclerView holders that each render one PageData.SectionWrapper. bindSection
 * stores the section, lets the subclass fill its views through bindContent, then applies optional
 * top and bottom margins. Subclasses read section, context and eventBus, the last supplied through
 * a chainable setter before binding. The lifecycle hooks do nothing here except onDestroy, which
 * clears the per-holder extras.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cn.hz.ycqy.wonderlens.bean.PageData;

import java.util.HashMap;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * One static map shared by every holder instance, unlike extras, which belongs to a single
     * holder.
     */
    public static final HashMap<String, Object> sharedExtras = new HashMap<>();
    protected final HashMap<String, Object> extras;
    protected retrofit2.Retrofit listener;
    protected EventBus eventBus;
    protected PageData.SectionWrapper section;
    protected Context context;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        extras = new HashMap<>();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        extras.clear();
    }

    /**
     * 注册ebus
     */
    protected void registerBus() {
        // EventBus rejects a second registration of the same subscriber, and subclasses call this
        // from both bind and resume, so the check keeps repeat calls harmless.
        if (eventBus != null && !eventBus.isRegistered(this))
            eventBus.register(this);
    }

    /**
     * 取消注册ebus
     */
    public void unregisterBus() {
        if (eventBus != null && eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    public BaseViewHolder setListener(retrofit2.Retrofit listener) {
        this.listener = listener;
        return this;
    }

    public BaseViewHolder setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
        return this;
    }

    public void bindSection(PageData.SectionWrapper section) {
        this.section = section;
        // Runs after the field assignment so subclasses can read section inside bindContent.
        bindContent();
        int headBoundary = section.getHeadBoundary();
        int footBoundary = section.getFootBoundary();
        // -1 means no boundary, and the existing margin is then left unchanged; other values are
        // dp converted to pixels, e.g. 8 at density 3.0 gives 24 px.
        if (headBoundary != -1 || footBoundary != -1) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            DisplayMetrics outMetrics = itemView.getResources().getDisplayMetrics();
            if (headBoundary != -1)
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headBoundary, outMetrics);
            if (footBoundary != -1)
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, footBoundary, outMetrics);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Implemented by each subclass to populate its views from section.
     */
    protected abstract void bindContent();
}
