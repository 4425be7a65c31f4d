/*
 * Wraps the list of recommended NodeBean entries in recommendNodes.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class RecommendNode {
    public List<NodeBean> recommendNodes;
}
