/*
 * Shows a title and a GridView of recommendation cells that the inner RecommendAdapter builds from
 * the section's content list. Each cell loads its "image" into a background view and shows a title
 * and subtitle, and it keeps its recommendId in a keyed tag. A click puts that id into the shared
 * extras, serializes them to JSON with Gson, prepares onImageClick with the section child and that
 * JSON, and posts it on the event bus. Nothing happens on click when the bound section has no
 * onImageClick.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.widget.RatioImageView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class RecommendHolder extends BaseViewHolder {
    private PageData.Function onImageClick;
    private TextView titleView;
    private GridView gridView;
    private RecommendAdapter adapter;

    private View.OnClickListener clickListener = v -> onRecommendClick(v);

    public RecommendHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        gridView = (GridView) itemView.findViewById(R.id.gridView);
        adapter = new RecommendAdapter();
        gridView.setAdapter(adapter);
    }

    private void onRecommendClick(View v) {
        // onImageClick is replaced on every bind, so a click always uses the function of the most
        // recently bound section.
        if (onImageClick != null) {
            String recommendId = (String) v.getTag(R.id.holder);
            // Clearing first leaves only recommendId in the serialized extras.
            sharedExtras.clear();
            sharedExtras.put("recommendId", recommendId);
            onImageClick.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(onImageClick);
        }
    }

    @Override
    protected void bindContent() {
        titleView.setText(section.getTitle());
        onImageClick = section.getOnImageClick();
        // Stores the list and refreshes the grid.
        adapter.setItems(section.contentAsHashMapList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a cell's looked-up children. It is kept as the cell's plain tag, while the keyed tag
     * carries recommendId.
     */
    class RecommendItemViews {
        RatioImageView backgroundView;
        RatioImageView maskView;
        TextView titleView;
        TextView subTitleView;
    }

    private class RecommendAdapter extends BaseAdapter {
        List<HashMap<String, Object>> items;

        void setItems(List<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never called for it.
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
            RecommendItemViews views;

            // Inflation is the only path that attaches the click listener, looks up children and
            // sets the 0.366 ratio on both image views; recycled cells keep all three.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.page_image_recommend_item_layout, null);
                convertView.setOnClickListener(clickListener);
                views = new RecommendItemViews();
                views.backgroundView = (RatioImageView) convertView.findViewById(R.id.ivBackground);
                views.maskView = (RatioImageView) convertView.findViewById(R.id.ivMask);
                views.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                views.subTitleView = (TextView) convertView.findViewById(R.id.tvSubTitle);
                views.backgroundView.setRatio(0.366F);
                views.maskView.setRatio(0.366F);
                convertView.setTag(views);
            } else {
                views = (RecommendItemViews) convertView.getTag();
            }

            // getView is only asked for positions below getCount, so this index stays within the
            // list.
            HashMap<String, Object> itemData = items.get(position);
            // The keyed tag is rewritten on every bind, so a recycled cell reports the id of the
            // item it now shows.
            convertView.setTag(R.id.holder, MapValues.getString(itemData, "recommendId"));
            // Only the background view receives a loaded image; the mask view is left as the
            // layout defines it.
            com.bumptech.glide.Glide.with(context).load(MapValues.getString(itemData, "image")).into(views.backgroundView);
            views.titleView.setText(MapValues.getString(itemData, "title"));
            views.subTitleView.setText(MapValues.getString(itemData, "subTitle"));

            return convertView;
        }
    }
}
