/*
 * Shows a node's logo, name and description text from a NodeData.Item; createView looks up the
 * three views and bind fills them.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;

public class NodeInfoComponent extends BaseComponent<NodeData.Item> {

    private ImageView logo;
    private TextView name;
    private TextView description;

    public NodeInfoComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        // A null item leaves whatever the views already show.
        if (item != null) {
            // dontAnimate makes Glide swap the image in directly, without its default transition.
            com.bumptech.glide.Glide.with(context).load(item.image).dontAnimate().into(logo);
            name.setText(item.title);
            description.setText(item.text);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_node_info, null);
        logo = (ImageView) rootView.findViewById(R.id.ivLogo);
        name = (TextView) rootView.findViewById(R.id.tvName);
        description = (TextView) rootView.findViewById(R.id.tvDes);
    }
}
