package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.bean.NodeData;

final class NodeDataConsumer implements g.c.b_2 {
    private final NodeDetailFragment owner;

    private NodeDataConsumer(NodeDetailFragment owner) {
        this.owner = owner;
    }

    public static g.c.b_2 create(NodeDetailFragment owner) {
        return new NodeDataConsumer(owner);
    }

    @Override
    public void a(Object nodeData) {
        owner.bindNodeData((NodeData) nodeData);
    }
}
