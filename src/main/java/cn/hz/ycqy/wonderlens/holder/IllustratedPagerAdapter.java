/*
 * Splits a list of items into grid pages of rows × columns cells for a ViewPager; each page is a
 * GridView whose adapter covers one slice of the shared list. The constructor works out the page
 * count and the image aspect ratio once. It picks a circular crop for the "round" style and
 * rounded corners for any other style. Each cell loads its image with that transformation, carries
 * its chip id as a tag for the shared click listener, and shows a lock mask shaped to match the
 * style when the item is locked.
 */
package cn.hz.ycqy.wonderlens.holder;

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
import cn.hz.ycqy.wonderlens.widget.RatioImageView;

import java.util.HashMap;
import java.util.List;

public class IllustratedPagerAdapter extends PagerAdapter {
    private Context context;
    private View.OnClickListener clickListener;
    private List<HashMap<String, Object>> contents;

    /**
     * Overwritten in the constructor with rows × columns.
     */
    private int itemsPerPage = 12;
    private int totalCount;
    private int pageCount = 0;
    private int columns;
    private float ratio;

    private String style;
    private boolean rounded = false;
    private com.bumptech.glide.load.Transformation transformation;

    public IllustratedPagerAdapter(Context context, List<HashMap<String, Object>> contents, int rows, int columns, int width, int height, String style, View.OnClickListener clickListener) {
        this.context = context;
        this.contents = contents;
        this.columns = columns;
        this.style = style;
        itemsPerPage = rows * columns;
        totalCount = contents.size();
        // Rounds up: 26 items at 3 × 4 = 12 per page give 2 full pages plus a remainder of 2, so 3
        // pages.
        pageCount = totalCount / itemsPerPage;
        if (totalCount % itemsPerPage != 0) {
            pageCount += 1;
        }
        // Height over width, passed to every icon and mask; a 200 wide by 300 high item gives 1.5.
        ratio = height * 1.0f / width;
        this.clickListener = clickListener;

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
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh grid is inflated for every page rather than reused, and it is removed again in
        // destroyItem.
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.component_illustrated_pager, container, false);
        gridView.setNumColumns(columns);
        container.addView(gridView);

        // the last page holds only the remaining items
        int start = position * itemsPerPage;
        // With 26 items at 12 per page, the last page (position 2) starts at 24 and holds 26 - 24
        // = 2 items.
        int count = position == pageCount - 1 ? totalCount - start : itemsPerPage;
        gridView.setAdapter(new GridPageAdapter(start, count));

        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private class GridPageAdapter extends BaseAdapter {
        /**
         * Index of this page's first item in the shared list; grid position p shows item start +
         * p.
         */
        public int start;
        public int count;

        public GridPageAdapter(int start, int count) {
            this.start = start;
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
            // View lookups and ratio setup run only when a cell is first inflated; recycled cells
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.component_illustrated_pager_item, null);
                holder = new ItemHolder();
                holder.icon = (RatioImageView) convertView.findViewById(R.id.ivIcon);
                holder.icon.setRatio(ratio);
                holder.lockedMask = (RatioImageView) convertView.findViewById(R.id.ivLocked);
                holder.lockedMask.setRatio(ratio);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Offsets the grid position into the whole list: with 12 per page, cell 5 on page 1 is
            // item 17.
            HashMap<String, Object> data = contents.get(start + position);
            // Cells are clickable unless canClick is present and false; a recycled cell may still
            // carry a listener, so the listener is cleared explicitly.
            if (MapValues.getBooleanOrDefault(data, "canClick", true)) {
                holder.icon.setOnClickListener(clickListener);
            } else {
                holder.icon.setOnClickListener(null);
            }
            holder.icon.setTag(R.id.holder, MapValues.getString(data, "chipId"));
            com.bumptech.glide.Glide.with(context).load(MapValues.getString(data, "content"))
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transformation}).into(holder.icon);

            // The mask background follows the same round or cornered shape as the image.
            if (MapValues.getBoolean(data, "locked")) {
                holder.lockedMask.setVisibility(View.VISIBLE);
                if (rounded) {
                    holder.lockedMask.setBackgroundResource(R.drawable.round_solid_mask);
                } else {
                    holder.lockedMask.setBackgroundResource(R.drawable.corner_solid_mask);
                }
            } else {
                holder.lockedMask.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class ItemHolder {
        RatioImageView icon;
        RatioImageView lockedMask;
    }
}
