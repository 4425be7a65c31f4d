/*
 * Mapbox marker view that carries its NodeBean from the options, so MarkerAdapter can bind that
 * node.
 */
package cn.hz.ycqy.wonderlens.marker;

import cn.hz.ycqy.wonderlens.bean.NodeBean;

import com.mapbox.mapboxsdk.annotations.MarkerView;

public class NodeMarker extends MarkerView {

    public NodeBean node;

    public NodeMarker(NodeMarkerOptions markerOptions) {
        super(markerOptions);

        this.node = markerOptions.node;
    }
}
