/*
 * Shows a ranking list. Each row has an icon cropped to a circle, a name, and a rank number equal
 * to position + 1. The first three ranks each get their own round background with white text, and
 * all lower ranks share a fourth background with black text. Each row view carries its RankBean as
 * the plain tag and its holder under R.id.holder.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.RankBean;

import java.util.List;

public class RankAdapter extends BaseAdapter {

    /**
     * Holds the row's child views; content is looked up but not filled in this file.
     */
    class RankViewHolder {
        ImageView logo;
        TextView title;
        TextView rank;
        TextView content;
    }

    private Context context;
    private List<RankBean> ranks;
    private int primaryColor;

    public RankAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        primaryColor = context.getResources().getColor(R.color.primary);
    }

    /**
     * The list is kept by reference, and the rows show nothing until this is called, because
     * getCount treats null as empty.
     */
    public void setRanks(List<RankBean> ranks) {
        this.ranks = ranks;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return ranks == null ? 0 : ranks.size();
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
        RankViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.hot_scan_item_layout, null);
            holder = new RankViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.content = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(R.id.holder, holder);
        } else {
            holder = (RankViewHolder) convertView.getTag(R.id.holder);
        }

        // Setting the bean as the plain tag lets click handling on the list read the tapped rank.
        RankBean rank = ranks.get(position);
        convertView.setTag(rank);

        // A new circle-crop transformation is built on every bind.
        com.bumptech.glide.Glide.with(context).load(rank.icon)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)}).into(holder.logo);
        holder.title.setText(rank.name);

        // Ranks are 1-based: row 0 shows "1" and row 9 shows "10".
        int index = position + 1;
        holder.rank.setText(index + "");

        // Every branch sets both the background and the text color, so a row recycled from a
        // top-three position does not keep its old style.
        if (index == 1) {
            holder.rank.setBackgroundResource(R.drawable.round_solid_rank_1);
            holder.rank.setTextColor(context.getResources().getColor(R.color.white));
        } else if (index == 2) {
            holder.rank.setBackgroundResource(R.drawable.round_solid_rank_2);
            holder.rank.setTextColor(context.getResources().getColor(R.color.white));
        } else if (index == 3) {
            holder.rank.setBackgroundResource(R.drawable.round_solid_rank_3);
            holder.rank.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.rank.setBackgroundResource(R.drawable.round_solid_rank_4);
            holder.rank.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        return convertView;
    }
}
