/*
 * Supplies badge rows to a list: each row shows the badge icon cropped to a circle by Glide, the
 * badge name, and its level written as "Lv." followed by the number. A holder kept as the row's
 * tag keeps the child views, so lookups by id happen only when a row is first inflated. The list
 * passed to the constructor is kept by reference, and no method here replaces it.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.Badge;

import java.util.List;

public class BadgeAdapter extends BaseAdapter {
    List<Badge> badges;
    Context context;

    /**
     * Holds the three child views of one row; it is created and read only by getView below, not by
     * a RecyclerView.
     */
    class BadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView level;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.dView);
            name = (TextView) itemView.findViewById(R.id.name);
            level = (TextView) itemView.findViewById(R.id.level);
        }

    }

    public BadgeAdapter(Context context, List<Badge> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return badges == null ? 0 : badges.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BadgeViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached; otherwise the holder saved in the tag is reused.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_badge, null);
            holder = new BadgeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BadgeViewHolder) convertView.getTag();
        }

        Badge badge = badges.get(position);


        // A new circle-crop transformation is built on every bind.
        com.bumptech.glide.Glide.with(context).load(badge.icon)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)}).into(holder.icon);
        holder.name.setText(badge.name);
        holder.level.setText("Lv." + badge.lev);

        return convertView;
    }
}
