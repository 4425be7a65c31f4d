/*
 * Fills a ListView with one row per NodeBean, reusing convertView rows through a holder stored as
 * a keyed tag. The two click listeners are attached only when a row is first inflated. Every
 * getView then puts the current node in the plain tag of both the row and its button, so a
 * listener can read view.getTag() to learn which node was tapped, even on a recycled row. setData
 * swaps the list and refreshes every row.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeBean;

import java.util.List;

/**
 * Game center list: one row per game node with icon, name, sub description and description. A tap
 * on the row goes to nodeClickListener, a tap on its button to gameClickListener; both find the
 * NodeBean in the tag of the clicked view.
 */
public class GameListAdapter extends BaseAdapter {

    /**
     * Lives in the keyed tag R.id.holder, so the row's plain tag stays free for the node.
     */
    static class GameViewHolder {
        ImageView icon;
        TextView name;
        TextView subDescription;
        TextView description;
        TextView actionButton;
    }

    private Context context;
    private List<NodeBean> nodes;
    private View.OnClickListener nodeClickListener;
    private View.OnClickListener gameClickListener;
    private CropCircleTransformation transform;

    public GameListAdapter(Context context, View.OnClickListener nodeClickListener,
                           View.OnClickListener gameClickListener) {
        this.context = context;
        this.nodeClickListener = nodeClickListener;
        this.gameClickListener = gameClickListener;
        transform = new CropCircleTransformation(context);
    }

    public void setData(List<NodeBean> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so getItem and getView are not reached with a null list.
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder;
        if (null == convertView) {
            // The row layout is shared with the lens list. Listeners are attached once; the tags
            // set below say which node a recycled row shows.
            convertView = View.inflate(context, R.layout.lens_item_layout, null);
            convertView.setOnClickListener(nodeClickListener);
            holder = new GameViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.subDescription = (TextView) convertView.findViewById(R.id.tvTag);
            holder.description = (TextView) convertView.findViewById(R.id.tvDes);
            holder.actionButton = (TextView) convertView.findViewById(R.id.sbAction);
            holder.actionButton.setOnClickListener(gameClickListener);
            // Stored under a key because the plain tag is overwritten with the node on every bind.
            convertView.setTag(R.id.holder, holder);
        } else {
            holder = (GameViewHolder) convertView.getTag(R.id.holder);
        }

        NodeBean node = nodes.get(position);
        // Set on each bind, not only on inflation, so the tag always names the node the row shows
        // now.
        convertView.setTag(node);
        holder.actionButton.setTag(node);

        com.bumptech.glide.Glide.with(context).load(node.thumbUrl)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transform}).into(holder.icon);
        holder.name.setText(node.name);
        // Hidden when null or empty. VISIBLE is set again in the other branch because a reused row
        // may still be hidden from its last node.
        if (TextUtils.isEmpty(node.subDescription)) {
            holder.subDescription.setVisibility(View.GONE);
        } else {
            holder.subDescription.setVisibility(View.VISIBLE);
            holder.subDescription.setText(node.subDescription);
        }
        holder.description.setText(node.description);
        return convertView;
    }
}
