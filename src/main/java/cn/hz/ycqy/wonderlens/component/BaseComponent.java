/*
 * Gives each screen component one data item of type T and the views that show it. Chained setters
 * on the same instance supply the item, the event bus and the Retrofit instance. render then
 * builds or reuses the view, binds the item and adds it to a parent. Subclasses implement
 * createView, which must assign rootView, and bind, which fills the views from item. The start,
 * stop and destroy hooks do nothing here and are for subclasses.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.bean.NodeData;

import com.google.gson.internal.LinkedTreeMap;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public abstract class BaseComponent<T> {
    protected EventBus eventBus;
    protected Context context;

    protected ViewGroup rootView;
    protected T item;

    protected retrofit2.Retrofit callback;

    public BaseComponent(Context context) {
        this.context = context;
    }

    /**
     * Puts this component at the given position in the caller's list and returns it, so it can be
     * chained with the setters.
     */
    public BaseComponent insertInto(int index, List<BaseComponent> components) {
        components.add(index, this);
        return this;
    }

    /**
     * The first call builds the view through createView. Later calls reuse rootView and first take
     * it out of its current parent, because Android refuses to add a view that still has a parent.
     * bind always runs before addView.
     */
    public final BaseComponent render(ViewGroup parent, int viewIndex) {
        if (rootView == null) {
            createView(parent);
        } else {
            detachView();
        }
        bind();
        parent.addView(rootView, viewIndex);
        return this;
    }

    public BaseComponent setCallback(retrofit2.Retrofit callback) {
        this.callback = callback;
        return this;
    }

    public BaseComponent setItem(T item) {
        this.item = item;
        return this;
    }

    public BaseComponent setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
        return this;
    }

    protected abstract void bind();

    protected abstract void createView(ViewGroup parent);

    /**
     * Acts only when item is a NodeData.Item; any other item is ignored and nothing is rebound. A
     * key missing from the map leaves its field as it was.
     */
    public void updateFields(LinkedTreeMap<String, Object> toBeUpdated) {
        NodeData.Item realItem = null;
        if (item instanceof NodeData.Item) {
            realItem = (NodeData.Item) item;
        }
        if (realItem != null) {
            if(toBeUpdated.containsKey("hide")){
                realItem.hide = (Boolean) toBeUpdated.get("hide");
            }
            if (toBeUpdated.containsKey("content")) {
                realItem.content = toBeUpdated.get("content");
            }
            bind();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public T getItem() {
        return item;
    }

    /**
     * The isRegistered check lets this be called again, for example from both createView and
     * onStart, without registering twice.
     */
    protected void registerEventBus() {
        if (eventBus != null && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void unregisterEventBus() {
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    protected void detachView() {
        if (rootView != null
                && rootView.getParent() != null
                && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
