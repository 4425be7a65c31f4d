/*
 * One ranked entry with a name, icon and score count, which can become a NodeBean in two ways.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.ArrayList;

/**
 * 榜单项
 */
public class RankBean {
    public int id;
    public float count;
    public String name;
    public String icon;
    public String pageUrl;
    public LocationBean location;

    public RankBean(String name, String icon, float quantity) {
        this.name = name;
        this.icon = icon;
        this.count = quantity;
    }

    /**
     * Carries over id, name and location, with icon used as the node's thumbUrl; pageUrls is left
     * unset.
     */
    public NodeBean createNodeBean() {
        NodeBean node = new NodeBean();
        node.id = id;
        node.name = name;
        node.thumbUrl = icon;
        node.location = location;
        return node;
    }

    /**
     * Wraps pageUrl in a one-element list; a null pageUrl gives a list holding null.
     */
    public NodeBean toNodeBean() {
        NodeBean node = new NodeBean();
        node.id = id;
        node.name = name;
        node.pageUrls = new ArrayList<>();
        node.pageUrls.add(this.pageUrl);
        return node;
    }
}
