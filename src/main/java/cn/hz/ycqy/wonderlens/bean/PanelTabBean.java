/*
 * One named group within grouped navigation content, holding its nodes.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * 分组导航内容中的一个分组。
 */

public class PanelTabBean {
    public String name;
    public List<NodeBean> nodes;
}
