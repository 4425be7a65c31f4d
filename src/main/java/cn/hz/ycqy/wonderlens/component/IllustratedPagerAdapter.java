/*
 * Splits a list of entries into pages of rows times columns icons, one GridView per page, each
 * backed by a PageGridAdapter covering an index range of the shared list. It is built either from
 * IllustratedItem objects or from maps of section data, and getView binds from the maps whenever
 * contents is set. Each icon loads its image through Glide with rounded corners, or with a circle
 * crop for the "round" style, shows a locked overlay when needed, and carries its detail or chip
 * id as a tag for the click listener.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.holder.MapValues;
import cn.hz.ycqy.wonderlens.widget.RatioImageView;

import java.util.HashMap;
import java.util.List;

public class IllustratedPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Both constructors replace this value with rows times columns, which must be above zero
     * because the page count divides by it.
     */
    private int itemsPerPage = 12;
    private int pageCount = 0;
    private int itemCount;
    private int columns;
    private List<NodeData.IllustratedItem> items;
    /**
     * Height over width, applied to every icon view, e.g. 300 high by 200 wide gives 1.5.
     */
    private float ratio;
    private View.OnClickListener clickListener;
    private com.bumptech.glide.load.Transformation transformation;
    /**
     * Section data (TitledPagerViewHolder): set instead of items, with the style it was given.
     */
    private List<HashMap<String, Object>> contents;
    private boolean rounded = false;

    public IllustratedPagerAdapter(Context context, List<NodeData.IllustratedItem> items, int rows, int columns, int width, int height, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.columns = columns;
        this.itemsPerPage = rows * columns;
        // e.g. 25 items at 12 per page give (25 + 11) / 12 = 3 pages, and 24 items give exactly 2.
        itemCount = items.size();
        // 向上取整,整页时不多出空页
        pageCount = (itemCount + itemsPerPage - 1) / itemsPerPage;

        ratio = (float) height / width;

        this.clickListener = clickListener;

        transformation = new CornerTransform(context, CornerTransform.CornerType.ALL);
    }

    public IllustratedPagerAdapter(Context context, List<HashMap<String, Object>> contents, int rows, int columns, int width, int height, String style, View.OnClickListener clickListener) {
        this.context = context;
        this.contents = contents;
        this.columns = columns;
        this.itemsPerPage = rows * columns;
        itemCount = contents.size();
        pageCount = (itemCount + itemsPerPage - 1) / itemsPerPage;
        ratio = (float) height / width;
        this.clickListener = clickListener;

        // Any style other than exactly "round", including null, gives rounded corners.
        rounded = "round".equals(style);
        if (rounded) {
            transformation = new CropCircleTransformation(context);
        } else {
            transformation = new CornerTransform(context, CornerTransform.CornerType.ALL);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject) {
        // Each page object returned by instantiateItem is its own view, so identity is the test.
        return paramView == paramObject;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        GridView pagerLayout = (GridView) LayoutInflater.from(context)
                                                        .inflate(R.layout.component_illustrated_pager, parent, false);
        pagerLayout.setNumColumns(columns);
        // The page is added by hand because inflate was told not to attach it; destroyItem removes
        // it again.
        parent.addView(pagerLayout);
        // 页面

        int startIndex = position * itemsPerPage;
        int count;
        // Only the last page can be short, e.g. with 25 items at 12 per page, page 2 starts at
        // index 24 and holds 1 entry.
        if (position == pageCount - 1) {
            count = itemCount - startIndex;// 最后一页
        } else {
            count = itemsPerPage;
        }

        pagerLayout.setAdapter(new PageGridAdapter(startIndex, count));
        return pagerLayout;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) object); // 移除页面视图
    }


    /**
     * 每一页.
     */
    private class PageGridAdapter extends BaseAdapter {
        public int startIndex;
        public int count;

        public PageGridAdapter(int startIndex, int count) {
            this.startIndex = startIndex;
            this.count = count;
        }


        @Override
        public int getCount() {
            return count;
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
            ItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.component_illustrated_pager_item, null);
                holder = new ItemHolder();

                holder.iconView = (RatioImageView) convertView.findViewById(R.id.ivIcon);
                holder.iconView.setRatio(ratio);
                holder.iconView.setOnClickListener(clickListener);

                holder.lockedView = (RatioImageView) convertView.findViewById(R.id.ivLocked);
                holder.lockedView.setRatio(ratio);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Section data takes priority when present; the position is offset by the page's
            // start, e.g. position 3 on the second 12-item page reads index 15.
            if (contents != null) {
                bindContent(holder, contents.get(startIndex + position));
                return convertView;
            }
            final NodeData.IllustratedItem item = items.get(startIndex + position);
            holder.iconView.setTag(R.id.holder, item.detail);
            com.bumptech.glide.Glide.with(context)
                 .load(item.image)
                 .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transformation})
                 .into(holder.iconView);
            // Set both ways because a reused view may still show the overlay from an earlier
            // entry.
            if (item.locked) {
                holder.lockedView.setVisibility(View.VISIBLE);
            } else {
                holder.lockedView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void bindContent(ItemHolder holder, HashMap<String, Object> data) {
            // true is passed as the fallback for canClick; when the lookup gives false, the
            // listener is removed so taps do nothing.
            if (MapValues.getBooleanOrDefault(data, "canClick", true)) {
                holder.iconView.setOnClickListener(clickListener);
            } else {
                holder.iconView.setOnClickListener(null);
            }
            // The chip id goes under the same R.id.holder key that item entries use for their
            // detail id.
            holder.iconView.setTag(R.id.holder, MapValues.getString(data, "chipId"));
            com.bumptech.glide.Glide.with(context).load(MapValues.getString(data, "content"))
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transformation}).into(holder.iconView);

            if (MapValues.getBoolean(data, "locked")) {
                holder.lockedView.setVisibility(View.VISIBLE);
                // The mask shape follows the icon shape: round for circle crops, cornered
                // otherwise.
                if (rounded) {
                    holder.lockedView.setBackgroundResource(R.drawable.round_solid_mask);
                } else {
                    holder.lockedView.setBackgroundResource(R.drawable.corner_solid_mask);
                }
            } else {
                holder.lockedView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Views of one grid cell, kept in the cell's tag so a reused view skips findViewById.
     */
    private class ItemHolder {
        RatioImageView iconView;
        RatioImageView lockedView;
    }
}
