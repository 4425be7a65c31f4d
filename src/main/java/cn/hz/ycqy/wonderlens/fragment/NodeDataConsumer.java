/*
 * Acts as an RxJava Action1 that hands each emitted item to the owning NodeDetailFragment's
 * bindNodeData.
 */
package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.bean.NodeData;

final class NodeDataConsumer implements rx.functions.Action1 {
    private final NodeDetailFragment owner;

    private NodeDataConsumer(NodeDetailFragment owner) {
        this.owner = owner;
    }

    public static rx.functions.Action1 create(NodeDetailFragment owner) {
        return new NodeDataConsumer(owner);
    }

    @Override
    public void call(Object nodeData) {
        // The raw Action1 type delivers an Object, so this cast throws ClassCastException for any
        // item that is not a NodeData.
        owner.bindNodeData((NodeData) nodeData);
    }
}
