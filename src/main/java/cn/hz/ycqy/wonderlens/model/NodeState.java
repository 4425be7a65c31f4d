/*
 * Tracks the mode, node and detail currently shown for an image node.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.NodeData;

/**
 * 影像节点当前状态
 */
public class NodeState {
    public int modeId;
    public int nodeId;
    public String detail;

    public NodeState(int modeId, int nodeId, String detail) {
        this.modeId = modeId;
        this.nodeId = nodeId;
        this.detail = detail;
    }

    /**
     * Returns false and changes nothing when all three values match, comparing detail through
     * NodeData.objEqual; otherwise it stores all three and returns true.
     */
    public boolean update(int modeId, int nodeId, String detail) {
        if (this.modeId == modeId && this.nodeId == nodeId && NodeData.objEqual(this.detail, detail)) {
            return false;
        }
        this.modeId = modeId;
        this.nodeId = nodeId;
        this.detail = detail;
        return true;
    }
}
