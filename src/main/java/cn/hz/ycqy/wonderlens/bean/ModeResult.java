/*
 * Bundles an activity, one node, a node list and the available modes.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class ModeResult {
    public GameResponseBean.Active activity;
    public List<NodeBean> nodes;
    public NodeBean node;
    public List<ModeBean> modes;
}
