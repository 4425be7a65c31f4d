/*
 * Splits a list of chip maps into pages of twelve and shows each page as a grid of circle-cropped
 * images. The pager asks getCount for the number of pages, and instantiateItem inflates one
 * GridView per page and gives it a ChipAdapter over that page's slice of the shared list. Each
 * cell is tagged with its chipId and shares the one click listener passed in, so that listener can
 * read the tag to tell which chip was tapped. The total and the page count are computed once in
 * the constructor.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;

import java.util.HashMap;
import java.util.List;

public class ChipPagerAdapter extends PagerAdapter {
    /**
     * Number of chips on every page except possibly the last.
     */
    private final int pageSize = 12;
    private List<HashMap<String, Object>> chips;
    private int total, pageCount;
    private Context context;
    private CropCircleTransformation transform;
    private View.OnClickListener itemClickListener;

    public ChipPagerAdapter(Context context, List<HashMap<String, Object>> chips,
            View.OnClickListener itemClickListener) {
        this.context = context;
        this.chips = chips;
        this.itemClickListener = itemClickListener;
        this.total = chips.size();
        // Ceiling division. For example, 30 chips give 30 / 12 = 2 full pages plus one for the
        // remaining 6, so 3 pages. 24 chips give exactly 2 pages, and an empty list gives 0 pages.
        pageCount = total / pageSize;
        if (total % pageSize != 0) {
            pageCount++;
        }
        // One circle-crop transformation is shared by every cell image on every page.
        transform = new CropCircleTransformation(context);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = (GridView) LayoutInflater.from(context).inflate(
                R.layout.component_statistic_image_pager, container, false);
        // The pager expects the page to be added to the container here; destroyItem removes the
        // same view.
        container.addView(view);
        int count;
        // Only the last page can be short. With 30 chips, page 2 starts at offset 24 and holds 30
        // - 24 = 6 chips; the earlier pages hold 12 each.
        int offset = position * pageSize;
        if (position == pageCount - 1) {
            count = total - offset;
        } else {
            count = pageSize;
        }
        view.setAdapter(new ChipAdapter(offset, count));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // matches a page with its key.
        return view == o;
    }

    /**
     * Grid adapter over a window of the shared chips list; a grid position plus offset gives the
     * index into chips.
     */
    private class ChipAdapter extends BaseAdapter {
        public int offset;
        public int count;

        public ChipAdapter(int offset, int count) {
            this.offset = offset;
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
            // A new cell is inflated on every call; convertView is not reused.
            View view = View.inflate(context, R.layout.page_image_chip_pager_item, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            ImageView ivMask = (ImageView) view.findViewById(R.id.ivMask);
            ImageView ivGot = (ImageView) view.findViewById(R.id.ivGot);
            HashMap<String, Object> chip = chips.get(offset + position);
            // The chipId is stored under R.id.holder so the shared click listener can tell which
            // chip a cell belongs to.
            view.setTag(R.id.holder, MapValues.getString(chip, "chipId"));
            view.setOnClickListener(itemClickListener);
            com.bumptech.glide.Glide.with(context).load(MapValues.getString(chip, "content"))
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transform}).into(ivIcon);
            // Locked chips show the mask and hide the got mark, and unlocked chips show the
            // reverse. Both views are set on each call because cells are built fresh.
            if (MapValues.getBoolean(chip, "locked")) {
                ivMask.setVisibility(View.VISIBLE);
                ivGot.setVisibility(View.GONE);
            } else {
                ivMask.setVisibility(View.GONE);
                ivGot.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
