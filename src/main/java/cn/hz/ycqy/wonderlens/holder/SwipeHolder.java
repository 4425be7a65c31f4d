/*
 * Fills a container with one item view per entry in the section's content list. Children already
 * at each position are reused, and a view is inflated only when a position has none. The bound
 * count is then passed to AppUtils.removeExtraViews. Each item loads its "content" image with
 * Glide, shows its "hint" text and keeps its position as a keyed tag. A click prepares onClick
 * with the section child and that index, then posts it on the event bus.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class SwipeHolder extends BaseViewHolder {
    private LinearLayout container;
    private PageData.Function onClick;

    private View.OnClickListener clickListener = v -> onSwipeClick(v);

    public SwipeHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.container);
    }

    private void onSwipeClick(View v) {
        if (onClick != null) {
            // The tag was stored as an autoboxed Integer on bind, so this cast unboxes the
            // position of the clicked item.
            int index = (int) v.getTag(R.id.holder);
            onClick.flatParamList(section.getChild(), index);
            eventBus.post(onClick);
        }
    }

    // Reuses the existing child at this position, inflating a new one only when missing.
    private void bindSwipeItem(ViewGroup container, int position, HashMap<String, Object> data) {
        // getChildAt returns null past the last child. Because positions are bound in order from
        // 0, a view inflated here is appended at exactly this position.
        View view = container.getChildAt(position);
        SwipeItemViews swipeItemViews;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.page_image_swipe_item_layout, container, false);
            view.setOnClickListener(clickListener);

            swipeItemViews = new SwipeItemViews();
            swipeItemViews.iconView = (ImageView) view.findViewById(R.id.ivIcon);
            swipeItemViews.contentView = (TextView) view.findViewById(R.id.tvContent);
            view.setTag(swipeItemViews);

            container.addView(view);
        } else {
            swipeItemViews = (SwipeItemViews) view.getTag();
        }

        // Clickability is set in both branches because a reused view keeps the value from its
        // previous entry.
        if (MapValues.getBooleanOrDefault(data, "canClick", true)) {
            view.setClickable(true);
        } else {
            view.setClickable(false);
        }
        view.setTag(R.id.holder, position);

        com.bumptech.glide.Glide.with(context).load(MapValues.getString(data, "content")).into(swipeItemViews.iconView);
        swipeItemViews.contentView.setText(MapValues.getString(data, "hint"));
    }

    @Override
    protected void bindContent() {
        onClick = section.getOnClick();
        List<HashMap<String, Object>> children = section.contentAsHashMapList();
        int itemCount = children == null ? 0 : children.size();
        // i is declared outside the loop so that afterwards it equals itemCount, or 0 for a null
        // list.
        int i;

        for (i = 0; i < itemCount; i++) {
            bindSwipeItem(container, i, children.get(i));
        }

        // Receives the number of entries just bound. For example, it gets 3 after three entries
        // were bound into a container that previously held five children.
        AppUtils.removeExtraViews(container, i);
    }

    class SwipeItemViews {
        ImageView iconView;
        TextView contentView;
    }
}
