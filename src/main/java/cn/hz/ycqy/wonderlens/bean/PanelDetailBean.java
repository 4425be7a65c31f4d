/*
 * Detail of grouped navigation content: a title, an image, the groups and a separate node list.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * 分组导航内容的详细数据项。
 */

public class PanelDetailBean {
    public String title;
    public String image;
    public List<PanelTabBean> groups;
    public List<NodeBean> nodes;
}
