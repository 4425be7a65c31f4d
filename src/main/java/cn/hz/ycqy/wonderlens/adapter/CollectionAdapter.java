/*
 * Shows a list of NodeBean as a RecyclerView, with an optional header view at position 0 that
 * pushes every node one position down. headerCount() is the single source of that shift:
 * getItemViewType, getItemCount, the span lookup and onBindViewHolder all use it, so node
 * positions and list indexes stay in step. setData and addHeaderView only swap a reference and
 * refresh the whole list. Each icon is loaded by Glide through one CropCircleTransformation that
 * the adapter builds once and reuses for every cell.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeBean;

import java.util.List;

/**
 * Collected nodes as grid cells (round icon and name), after an optional header that spans the
 * whole row. The list is held by reference, so the caller appends pages to it and calls
 * notifyDataSetChanged.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types. Only the header position gets TYPE_HEADER, so the header and the node cells
     * never share recycled holders.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NODE = 1;

    private Context context;
    private CropCircleTransformation transform;
    private View headerView;
    private List<NodeBean> nodes;

    class NodeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        NodeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.dView);
            name = (TextView) itemView.findViewById(R.id.name);
            // The cell layout is shared with the badges; nodes have no level.
            itemView.findViewById(R.id.level).setVisibility(View.GONE);
        }
    }

    public CollectionAdapter(Context context) {
        this.context = context;
        transform = new CropCircleTransformation(context);
    }

    /**
     * Holds only one header, so a later call replaces the earlier view. The view is handed to a
     * holder as it is, not inflated, so it must not already have a parent.
     */
    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setData(List<NodeBean> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    /**
     * Offset between adapter positions and list indexes. With a header and 5 nodes, getItemCount
     * is 6 and position 3 binds nodes.get(2); without a header, position 3 binds nodes.get(3).
     */
    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_NODE;
    }

    @Override
    public int getItemCount() {
        return headerCount() + (nodes == null ? 0 : nodes.size());
    }

    /**
     * In a grid the header takes all columns of its row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup is installed only if a GridLayoutManager is already set when the adapter
            // is attached; any other layout manager is left alone.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3 the header returns 3, so it fills its row alone, and
                    // each node returns 1, one column.
                    return getItemViewType(position) == TYPE_HEADER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header view.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new NodeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding, and only node holders read from the list, so the list
        // index is never negative.
        if (holder instanceof NodeViewHolder) {
            NodeViewHolder nodeHolder = (NodeViewHolder) holder;
            NodeBean node = nodes.get(position - headerCount());
            com.bumptech.glide.Glide.with(context).load(node.thumbUrl)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transform}).into(nodeHolder.icon);
            // A null name is shown as an empty text, so a recycled cell does not keep the previous
            // node's name.
            nodeHolder.name.setText(node.name == null ? "" : node.name);
        }
    }
}
