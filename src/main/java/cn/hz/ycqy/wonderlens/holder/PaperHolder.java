/*
 * Shows the section's content list in a GridView through the inner PaperAdapter. On each bind, the
 * style and onImageClick are read, and the adapter receives the style and list before the grid is
 * notified. The style picks the image transformation: "rect" uses a corner transformation and any
 * other value uses the circle-crop transformation. Each cell keeps its paperId in a keyed tag. A
 * click serializes that id in shared extras as JSON, prepares onImageClick with the section child
 * and that JSON, and posts it. Cells flagged "flickered" play a short scale pulse after a delay.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class PaperHolder extends BaseViewHolder {
    private PageData.Function onImageClick;
    private GridView gridView;
    private PaperAdapter adapter;
    private String style;

    private View.OnClickListener clickListener = v -> onPaperClick(v);

    public PaperHolder(View itemView) {
        super(itemView);

        gridView = (GridView) itemView.findViewById(R.id.gridView);
        adapter = new PaperAdapter();
        gridView.setAdapter(adapter);
    }

    private void onPaperClick(View v) {
        if (onImageClick != null) {
            // The keyed tag is rewritten each time getView binds the cell, so a recycled cell
            // reports the id of the item it currently shows.
            String paperId = (String) v.getTag(R.id.holder);
            sharedExtras.clear();
            sharedExtras.put("paperId", paperId);
            onImageClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(onImageClick);
        }
    }

    @Override
    protected void bindContent() {
        style = section.getStyle();
        onImageClick = section.getOnImageClick();
        adapter.setData(style, section.contentAsHashMapList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a cell's looked-up child views. It is stored as the cell's plain tag, separate from
     * the keyed tag that carries paperId.
     */
    class PaperItemViews {
        ImageView icon;
        TextView hintView;
        TextView contentView;
    }

    class PaperAdapter extends BaseAdapter {
        List<HashMap<String, Object>> items;
        com.bumptech.glide.load.Transformation<Bitmap> imageTransform;
        CropCircleTransformation textTransform = new CropCircleTransformation(context);
        CornerTransform cornerTransform = new CornerTransform(context, CornerTransform.CornerType.ALL);

        /**
         * Here this instance only carries settings that startFlicker copies into a new animation
         * per cell. It scales up to 106% around the view's center.
         */
        ScaleAnimation flickerAnimation = new ScaleAnimation(1F, 1.06F, 1F, 1.06F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        PaperAdapter() {
            // A repeat count of 1 in REVERSE mode means the cell grows for 220 ms and then shrinks
            // back for another 220 ms.
            flickerAnimation.setRepeatCount(1);
            flickerAnimation.setRepeatMode(Animation.REVERSE);
            flickerAnimation.setDuration(220);
        }

        /**
         * Each cell gets its own animation instance with the shared settings.
         */
        final void startFlicker(PaperItemViews views) {
            ScaleAnimation animation = new ScaleAnimation(1F, 1.06F, 1F, 1.06F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(flickerAnimation.getRepeatCount());
            animation.setRepeatMode(flickerAnimation.getRepeatMode());
            animation.setDuration(flickerAnimation.getDuration());
            views.icon.startAnimation(animation);
        }

        void setData(String style, List<HashMap<String, Object>> items) {
            // The transformation is chosen per bind and must be set before notifyDataSetChanged,
            // so that getView loads images with the current style.
            if ("rect".equals(style)) {
                imageTransform = cornerTransform;
            } else {
                imageTransform = textTransform;
            }
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid, so getView is never asked for a position.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaperItemViews views;

            // The click listener and the child lookups happen only when a cell is inflated;
            // recycled cells keep both.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.page_image_paper_item_layout, null);
                convertView.setOnClickListener(clickListener);
                views = new PaperItemViews();
                views.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
                views.hintView = (TextView) convertView.findViewById(R.id.tvHint);
                views.contentView = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(views);
            } else {
                views = (PaperItemViews) convertView.getTag();
            }

            HashMap<String, Object> itemData = items.get(position);
            convertView.setTag(R.id.holder, MapValues.getString(itemData, "paperId"));
            com.bumptech.glide.Glide.with(context).load(MapValues.getString(itemData, "image"))
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{imageTransform})
                    .into(views.icon);

            String hint = MapValues.getString(itemData, "hint");
            // Visibility is set in both branches because a recycled cell may still show or hide
            // the hint from its previous item.
            if (TextUtils.isEmpty(hint)) {
                views.hintView.setVisibility(View.GONE);
            } else {
                views.hintView.setVisibility(View.VISIBLE);
                views.hintView.setText(hint);
            }

            views.contentView.setText(MapValues.getString(itemData, "content"));

            // canClick defaults to true when absent. It is set on every bind because a recycled
            // cell keeps the previous item's clickability.
            convertView.setClickable(MapValues.getBooleanOrDefault(itemData, "canClick", true));

            if (MapValues.getBoolean(itemData, "flickered")) {
                // The 600 ms delay is posted on the grid view. The lambda captures the cell's view
                // holder rather than the position, so the pulse plays on whatever that cell shows
                // when it fires.
                parent.postDelayed(() -> startFlicker(views), 600L);
            }

            return convertView;
        }
    }
}
