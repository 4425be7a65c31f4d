package cn.hz.ycqy.wonderlens.marker;

import cn.hz.ycqy.wonderlens.bean.NodeBean;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;

/**
 * Marker view options for a node: MapboxMap.addMarker turns them into a NodeMarker that carries
 * the node.
 */
public class NodeMarkerOptions extends BaseMarkerViewOptions<NodeMarker, NodeMarkerOptions> {

    public NodeBean node;

    public NodeMarkerOptions(NodeBean node) {
        this.node = node;
    }

    @Override
    public NodeMarkerOptions getThis() {
        return this;
    }

    @Override
    public NodeMarker getMarker() {
        return new NodeMarker(this);
    }
}
