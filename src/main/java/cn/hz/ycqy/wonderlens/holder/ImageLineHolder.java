/*
 * Rebuilds a LinearLayout of images from the section's content list on each bind, with a divider
 * between neighbouring items. Each image is loaded with Glide through a shared
 * CropCircleTransformation. Items flagged clickable carry their chipId as a keyed tag. A click
 * puts that id into the shared extras map, serializes the map to JSON with Gson and prepares the
 * section's onClick function with the child and that JSON. It then posts a tracking pair followed
 * by the function on the event bus.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class ImageLineHolder extends BaseViewHolder {

    private LinearLayout container;
    private LayoutInflater inflater;
    private int primaryColor;
    private boolean lined;
    private PageData.Function onClick;
    private CropCircleTransformation imageTransform;

    private View.OnClickListener clickListener = v -> onItemClick(v);

    public ImageLineHolder(View itemView) {
        super(itemView);

        inflater = LayoutInflater.from(context);
        container = (LinearLayout) itemView.findViewById(R.id.container);
        primaryColor = context.getResources().getColor(R.color.primary);
        imageTransform = new CropCircleTransformation(context);
    }

    private void addDivider() {
        View view = inflater.inflate(R.layout.page_image_line_divide_layout, container, false);
        // lined is read in bindContent before any item is added, so only lined sections tint
        // dividers with the primary color; otherwise the divider layout's own background stays.
        if (lined) {
            view.setBackgroundColor(primaryColor);
        }
        container.addView(view);
    }

    private void onItemClick(View v) {
        if (onClick != null) {
            // Clearing first means the JSON holds only this click's chipId, not keys left over
            // from earlier use of the map.
            sharedExtras.clear();
            sharedExtras.put("chipId", v.getTag(R.id.holder));
            onClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(new OrderedStringPair("lens_image_line", v.getTag(R.id.holder).toString()));
            eventBus.post(onClick);
        }
    }

    private void addImageItem(HashMap<String, Object> data) {
        View view = inflater.inflate(R.layout.page_image_line_item_layout, container, false);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        com.bumptech.glide.Glide.with(context)
                .load(MapValues.getString(data, "content"))
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{imageTransform})
                .into(ivIcon);

        // canClick defaults to true when the key is absent. Only clickable items get the listener
        // and the chipId tag, so onItemClick only runs for views that had the tag set.
        if (MapValues.getBooleanOrDefault(data, "canClick", true)) {
            ivIcon.setOnClickListener(clickListener);
            ivIcon.setTag(R.id.holder, MapValues.getString(data, "chipId"));
        }

        // The item view is freshly inflated on every bind, so the mask only needs to be shown here
        // and never hidden.
        if (MapValues.getBoolean(data, "locked")) {
            view.findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
        }

        container.addView(view);
    }

    @Override
    protected void bindContent() {
        // Removing all views first makes each bind a full rebuild, so nothing from a previously
        // bound section remains.
        container.removeAllViews();

        lined = section.getLined();
        onClick = section.getOnClick();
        List<HashMap<String, Object>> children = section.contentAsHashMapList();
        // A null list counts as zero items and leaves the container empty.
        int itemCount = children == null ? 0 : children.size();

        System.out.println("size------------------->" + itemCount);

        // Items are separated by dividers, none after the last one.
        for (int i = 0; i < itemCount; i++) {
            addImageItem(children.get(i));
            // Example: three items produce item, divider, item, divider, item, which is five
            // children in the container.
            if (i != itemCount - 1) {
                addDivider();
            }
        }
    }
}
