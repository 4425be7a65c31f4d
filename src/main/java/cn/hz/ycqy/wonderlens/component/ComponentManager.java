/*
 * Builds and maintains a page of components: each group of items becomes a group view in the
 * container, and each item becomes a component chosen by its type and secondary type. groupViews
 * and componentGroups run parallel to the container's children, index for index, followed by one
 * bottom space view, so script offsets address a group and a component within it directly.
 * setGroups must run before the other methods, because it is the only place both lists are
 * assigned. applyScriptResult then edits the page in place, and the lifecycle methods forward
 * onStart, onStop and onDestroy to every component.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.bean.ScriptResult;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件管理器
 *
 */
public class ComponentManager {

    /**
     * Group views in container order, at the same indices as componentGroups.
     */
    private List<View> groupViews;
    /**
     * One component list per group, each in the same order as the views inside that group's inner
     * container.
     */
    private List<List<BaseComponent>> componentGroups;
    private Context context;
    private ViewGroup container;
    /**
     * Passed to every component built with setCallback.
     */
    private retrofit2.Retrofit listener;
    private org.greenrobot.eventbus.EventBus eventBus;

    public ComponentManager(Context context, retrofit2.Retrofit listener, org.greenrobot.eventbus.EventBus eventBus, ViewGroup container) {
        this.context = context;
        this.listener = listener;
        this.eventBus = eventBus;
        this.container = container;
    }

    //region Internal
    private <T> int indexOfSafe(List<T> list, Object target) {
        // Returns -1 before the first setGroups, while the list is still null, so every group is
        // then treated as new.
        return null == list ? -1 : list.indexOf(target);
    }

    private void addItem(NodeData.Item item, ViewGroup container, List<BaseComponent> components) {
        // The child count is used both as the view index and as the component-list index, so each
        // new item is appended at the end of both.
        int index = container.getChildCount();
        createItemView(item, container, components, index);
    }

    /**
     * Picks the component class from type and, for some types, secondaryType, then renders it into
     * the container at index and inserts it into components at the same index. An unmatched type
     * or secondary type creates nothing, so no view or list entry is added and later items shift
     * down by one against the item list. Some component types are built without a callback or
     * event bus.
     */
    private void createItemView(NodeData.Item item, ViewGroup container, List<BaseComponent> components, int index) {
        if ("text".equals(item.type)) {
            new TextComponent(context).setItem(item).render(container, index).insertInto(index, components);
        } else if ("image".equals(item.type)) {
            new ImageComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("password".equals(item.type)) {
            new PasswordInputComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("radio".equals(item.type)) {
            new RadioComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("button".equals(item.type)) {
            if ("image".equals(item.secondaryType)) {
                new ImageButtonComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("roll-image".equals(item.secondaryType)) {
                new RollImageButtonComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("text".equals(item.secondaryType) || "newpage-text".equals(item.secondaryType)) {
                new TextButtonComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("multi-image".equals(item.secondaryType)) {
                new MultiImageBtnComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("switch".equals(item.secondaryType)) {
                new SwitchComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("double-newpage-text".equals(item.secondaryType)) {
                new DoubleButtonComponent(context).setItem(item).render(container, index).insertInto(index, components);
            }
        } else if ("chest".equals(item.type)) {
            new ChestComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("checkbox".equals(item.type)) {
            new CheckboxComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("statistic".equals(item.type)) {
            if ("gather-text".equals(item.secondaryType)) {
                new StatisticTextComponent(context).setItem(item).render(container, index).insertInto(index, components);
            } else if ("gather-image".equals(item.secondaryType)) {
                new StatisticImageComponent(context).setItem(item).render(container, index).insertInto(index, components);
            } else if ("radar".equals(item.secondaryType)) {
                new RadarComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            }
        } else if ("evaluation".equals(item.type)) {
            new EvaluationItemHolder(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("video".equals(item.type)) {
            new VideoComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("audio".equals(item.type)) {
            new AudioComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("collapse".equals(item.type)) {
            new FoldComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
        } else if ("carousel".equals(item.type)) {
            if ("icon".equals(item.secondaryType)) {
                new IconCarouselComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            } else if ("image".equals(item.secondaryType)) {
                new BannerComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            }
        } else if ("illustrated".equals(item.type)) {
            new IllustratedComponent(context).setItem(item).render(container, index).insertInto(index, components);
        } else if ("window".equals(item.type)) {
            if ("html5".equals(item.secondaryType)) {
                new Html5Component(context).setItem(item).render(container, index).insertInto(index, components);
            }
        } else if ("imageText".equals(item.type)) {
            if ("horizontal".equals(item.secondaryType)) {
                new NodeInfoComponent(context).setItem(item).render(container, index).insertInto(index, components);
            } else if ("vertical".equals(item.secondaryType)) {
                new StoryInfoComponent(context).setCallback(listener).setEventBus(eventBus).setItem(item).render(container, index).insertInto(index, components);
            }
        } else if ("resource".equals(item.type)) { // 下载组件
            new DownloadItemHolder(context).setItem(item).setEventBus(eventBus).setCallback(listener).render(container, index).insertInto(index, components);
        } else if ("lock".equals(item.type)) { // 解锁码
            new LockComponent(context).setItem(item).render(container, index).insertInto(index, components);
        } else if ("timer".equals(item.type)) { // 任务计时组件
            new TimerComponent(context).setItem(item).setEventBus(eventBus).render(container, index).insertInto(index, components);
        } else if ("comment".equals(item.type)) {
            new CommentComponent(context).setItem(item).setEventBus(eventBus).setCallback(listener).render(container, index).insertInto(index, components);
        }
    }

    /**
     * Rebinds reused components in place. Items and components are matched by position, and a
     * component is rebound only when its current item is not equal to the new one, so unchanged
     * entries keep their views and state. The components list must be at least as long as items.
     */
    private void updateItems(List<NodeData.Item> items, List<BaseComponent> components) {
        if (null == items) {
            return;
        }
        int count = items.size();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            NodeData.Item item = items.get(i);
            BaseComponent component = components.get(i);
            System.out.println("component manager item---------->" + item);
            if (!item.equals(component.item)) {
                System.out.println("component manager update---------->" + component.item);
                component.setItem(item).bind();
            }
        }
    }

    /**
     * A new group always goes after the container's current children.
     */
    private void addGroup(List<NodeData.Item> group, List<List<BaseComponent>> componentGroups, List<View> groupViews) {
        int index = container.getChildCount();
        addGroupAt(group, componentGroups, groupViews, index);
    }

    private void addGroupAt(List<NodeData.Item> items, List<List<BaseComponent>> componentGroups, List<View> groupViews, int index) {
        // Inflating with the container as parent but attachToRoot false gives the group view
        // layout params from the container, and the margin cast below relies on that.
        View groupView = LayoutInflater.from(context).inflate(R.layout.component_group_layout, container, false);
        LinearLayout groupContainer = (LinearLayout) groupView.findViewById(R.id.container);
        container.addView(groupView, index);
        // The tag holds the item list the group was built from.
        groupView.setTag(items); // tag设置成原始列表
        // The group view and its component list are registered before the null or empty check, so
        // an empty group still occupies a child slot and an index in componentGroups.
        groupViews.add(index, groupView);
        List<BaseComponent> components = new ArrayList<>();
        componentGroups.add(index, components);

        if (null == items) {
            return;
        }
        int itemCount = items.size();
        if (itemCount == 0) {
            return;
        }
        // 首行是图文组件时，增加上边距
        NodeData.Item firstItem = items.get(0);
        // Only a group whose first item is of type imageText with secondaryType horizontal or
        // vertical gets the extra top margin; other groups keep the layout's margin.
        if ("imageText".equals(firstItem.type) && ("horizontal".equals(firstItem.secondaryType) || "vertical".equals(firstItem.secondaryType))) {
            ViewGroup.MarginLayoutParams groupParams = (ViewGroup.MarginLayoutParams) groupView.getLayoutParams();
            int topOffset = (int) context.getResources().getDimension(R.dimen.component_group_space_vertical_offset);
            groupParams.topMargin = topOffset;
            groupView.setLayoutParams(groupParams);
        }
        // The component list is filled as the items are added.
        for (int i = 0; i < itemCount; i++) {
            addItem(items.get(i), groupContainer, components);
        }
    }
    //endregion

    //region API
    public void updateGroupVisibility() {
        // The last child is skipped because it is the bottom space view and has no inner
        // container; with 4 groups plus that view, count is 4.
        int count = container.getChildCount() - 1; // 最后一项是底部空白填充项
        for (int i = 0; i < count; i++) {
            ViewGroup group = (ViewGroup) container.getChildAt(i);
            // Child 0 of each group view is taken as the inner container that holds the component
            // views.
            ViewGroup groupContainer = (ViewGroup) group.getChildAt(0);
            int contentCount = groupContainer.getChildCount();
            int j = 0;
            for (; j < contentCount; j++) {
                View contentView = groupContainer.getChildAt(j);
                if (contentView.getVisibility() == View.VISIBLE) {
                    group.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // The loop reaches contentCount only when no child is visible, including a group with
            // no children; with three gone children, j ends at 3 and the group is hidden, while a
            // visible child breaks early and shows the group.
            if (j == contentCount) {
                group.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 应用脚本执行结果
     */
    public void applyScriptResult(String json) {
        // Each modified entry names a method plus a group offset and a model offset into the
        // current lists. Entries are applied in list order, so a put shifts the offsets of later
        // entries in the same group. Unknown methods are skipped. Group visibility is recomputed
        // after all edits, because edits can empty a group or fill one.
        Gson gson = new Gson();
        ScriptResult result = gson.fromJson(json, ScriptResult.class);
        List<ScriptResult.Item> modified = result.modified;
        int itemCount = null == modified ? 0 : modified.size();
        if (itemCount == 0) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            ScriptResult.Item item = modified.get(i);
            if ("model-update".equals(item.method)) {
                // Updates the existing component's fields from the raw JSON map without replacing
                // the component.
                componentGroups.get(item.groupOffset).get(item.modelOffset).updateFields((LinkedTreeMap) item.content);
            } else if ("model-put".equals(item.method)) {
                // The group's inner container, child 0 of the group view, receives the new
                // component view at modelOffset.
                ViewGroup container = (ViewGroup) ((ViewGroup) this.container.getChildAt(item.groupOffset)).getChildAt(0);
                createItemView(item.contentAsNodeDataItem(), container, componentGroups.get(item.groupOffset), item.modelOffset);
            } else if ("group-put".equals(item.method)) {
                // A new group is inserted at groupOffset, both in the container and in both lists.
                addGroupAt(item.contentAsNodeDataItemList(), componentGroups, groupViews, item.groupOffset);
            } else if ("model-replace".equals(item.method)) {
                ViewGroup container = (ViewGroup) ((ViewGroup) this.container.getChildAt(item.groupOffset)).getChildAt(0);
                List<BaseComponent> components = componentGroups.get(item.groupOffset);
                // The old view and component are removed and the component destroyed before the
                // replacement is created at the same offset, which keeps the view and list indices
                // aligned.
                container.removeViewAt(item.modelOffset);
                components.remove(item.modelOffset).onDestroy();
                createItemView(item.contentAsNodeDataItem(), container, components, item.modelOffset);
            }
        }
        updateGroupVisibility();
    }

    /**
     * 设置组和组件
     */
    public void setGroups(List<List<NodeData.Item>> groups) {
        // All views are removed first, while the old lists are kept until the end so that matched
        // groups can be taken from them.
        container.removeAllViews();
        List<List<BaseComponent>> newComponentGroups = new ArrayList<>();
        List<View> newGroupViews = new ArrayList<>();
        if (groups != null) {
            int groupCount = groups.size();
            if (groupCount > 0) {
                for (int i = 0; i < groupCount; i++) {
                    List<NodeData.Item> group = groups.get(i);
                    // A match under List.equals moves the old group view and components out of the
                    // old lists, so destroyAll below destroys only what was not reused.
                    int index = indexOfSafe(componentGroups, group); // 原来容器中查找该组的位置

                    System.out.println("component manager index---------->" + index);
                    if (index == -1) { // 新增的
                        // A new group is appended to the new lists at the container's current
                        // child count.
                        addGroup(group, newComponentGroups, newGroupViews);
                    } else { // 重用老对象
                        View groupView = groupViews.remove(index);
                        List<BaseComponent> components = componentGroups.remove(index);
                        updateItems(group, components);
                        // Reused views are re-added in the new order, because the container was
                        // emptied above.
                        container.addView(groupView);
                        newGroupViews.add(groupView);
                        newComponentGroups.add(components);
                    }
                }
            }
        }
        //底部填充一个空view。
        View.inflate(context, R.layout.component_group_bottom_space, container);

        updateGroupVisibility();
        // destroyAll runs while the fields still point at the old lists, so it destroys only the
        // unmatched old components; the new lists are assigned afterwards.
        destroyAll();
        groupViews = newGroupViews;
        componentGroups = newComponentGroups;
    }

    /**
     * 触发所有组件的onStart()
     */
    public void resumeAll() {
        // componentGroups is null before the first setGroups; components are visited group by
        // group in page order.
        if (null == componentGroups || 0 == componentGroups.size()) {
            return;
        }
        for (List<BaseComponent> components : componentGroups) {
            for (BaseComponent component : components) {
                if (component != null) {
                    component.onStart();
                }
            }
        }
    }

    /**
     * 触发所有组件的onStop()
     */
    public void pauseAll() {
        if (null == componentGroups || 0 == componentGroups.size()) {
            return;
        }
        for (List<BaseComponent> components : componentGroups) {
            for (BaseComponent component : components) {
                if (component != null) {
                    component.onStop();
                }
            }
        }
    }

    /**
     * 触发所有组件的onDestroy()
     */
    public void destroyAll() {
        // Clears the list of group views but does not remove those views from the container.
        if (null != groupViews) {
            groupViews.clear();
        }
        if (null == componentGroups || 0 == componentGroups.size()) {
            return;
        }
        for (List<BaseComponent> components : componentGroups) {
            for (BaseComponent component : components) {
                if (component != null) {
                    component.onDestroy();
                }
            }
        }
        // After this call, componentGroups is empty but not null.
        componentGroups.clear();
    }
    //endregion
}
