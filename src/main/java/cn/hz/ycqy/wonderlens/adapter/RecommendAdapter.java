/*
 * Shows recommended nodes in a RecyclerView as circle-cropped thumbnails. Tapping one logs an
 * analytics event and opens that node's page.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.bean.NodeBean;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NodeBean> nodes;

    public RecommendAdapter(Context context, List<NodeBean> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    /**
     * Sends a "tag_recommend_click" event to TCAgent with the 1-based position under "order" (the
     * third item is logged as "3"), then starts PageActivity. Because context is cast to Activity,
     * the adapter must be built with an Activity.
     */
    private void openNode(int position, NodeBean node, View v) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("order", "" + (position + 1));
        TCAgent.onEvent(context, "tag_recommend_click", null, map);
        PageActivity.start((Activity) context, node, 0);
    }

    @Override
    public int getItemCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The thumbnail ImageView is stored as a tag on the item view, so onBindViewHolder can get
        // it back without searching the view again.
        View view = View.inflate(context, R.layout.adapter_recommend_node, null);
        view.setTag(R.id.holder, view.findViewById(R.id.dView));
        return new NodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView img = (ImageView) holder.itemView.getTag(R.id.holder);
        final NodeBean node = nodes.get(position);
        com.bumptech.glide.Glide.with(context)
                .load(node.thumbUrl)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(img);
        // The listener keeps the position it was bound with. That value goes into the logged
        // "order".
        holder.itemView.setOnClickListener(view -> openNode(position, node, view));
    }

    class NodeViewHolder extends RecyclerView.ViewHolder {

        public NodeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
