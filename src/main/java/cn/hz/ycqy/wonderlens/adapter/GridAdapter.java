/*
 * Shows nodes four to a row. Each list row is one inflated layout whose children at indices 0, 2,
 * 4 and 6 are cells, each holding an image and a label. getCount rounds nodes/4 up, and getView
 * fills the row's four cells from nodes starting at position*4. Each filled cell container carries
 * its NodeBean as its tag and shares the one click listener, so the listener can read the node
 * from the clicked view.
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
import cn.hz.ycqy.wonderlens.bean.NodeBean;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<NodeBean> nodes;
    private View.OnClickListener listener;
    private CropCircleTransformation transform;

    public GridAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        // One circle-crop instance is built here and reused for every image.
        transform = new CropCircleTransformation(context);
    }

    class GridCell {
        ViewGroup container;
        TextView label;
        ImageView icon;
    }

    /**
     * Replacing the list invalidates the old data instead of only refreshing it.
     */
    public void setNodes(List<NodeBean> nodes) {
        this.nodes = nodes;
        notifyDataSetInvalidated();
    }

    /**
     * Null is ignored. The first list is kept by reference and later lists are appended to it.
     */
    public void addNodes(List<NodeBean> nodes) {
        if (nodes == null) {
            return;
        }

        if (this.nodes == null) {
            this.nodes = nodes;
        } else {
            this.nodes.addAll(nodes);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 10 nodes give 10/4 = 2 full rows plus 1 row for the remainder, so 3 rows in
        // all.
        if (nodes == null || nodes.size() == 0) {
            return 0;
        }
        int count;
        // 4个一组

        count = nodes.size() / 4;
        if (nodes.size() % 4 != 0) {
            count++;
        }
        return count;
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
        GridCell[] cells;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.history_item_layout, null);
            ViewGroup container = (ViewGroup) convertView;
            cells = new GridCell[4];

            for (int i = 0; i < 4; i++) {
                GridCell cell = new GridCell();
                // The cells are the children at indices 0, 2, 4 and 6 of the row layout, and each
                // must be a ViewGroup with the image first and the label second.
                cell.container = (ViewGroup) container.getChildAt(i * 2);
                cell.container.setOnClickListener(listener);
                cell.icon = (ImageView) cell.container.getChildAt(0);
                cell.label = (TextView) cell.container.getChildAt(1);
                cells[i] = cell;
            }
            convertView.setTag(cells);
        } else {
            cells = (GridCell[]) convertView.getTag();
        }

        int length = nodes.size();
        // Row 2 covers nodes 8 to 11; with 10 nodes, cells 2 and 3 of that row are made invisible.
        int newPos = position * 4;
        GridCell cell;
        for (int j = 0; j < 4; j++) {
            cell = cells[j];
            if (newPos + j < length) {
                cell.container.setVisibility(View.VISIBLE);
                NodeBean node = nodes.get(newPos + j);
                cell.container.setTag(node);
                com.bumptech.glide.Glide.with(context).load(node.thumbUrl).bitmapTransform(new com.bumptech.glide.load.Transformation[]{transform}).into(cell.icon);
                cell.label.setText(node.name == null ? "" : node.name);
            } else {
                // INVISIBLE rather than GONE keeps the empty cells' space, so the filled cells
                // stay in their columns.
                cell.container.setVisibility(View.INVISIBLE);
            }


        }

        return convertView;
    }
}
