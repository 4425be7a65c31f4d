/*
 * Plain holder of an item's id, name, icon, count and page URL.
 */
package cn.hz.ycqy.wonderlens.bean;

public class ItemBean {
    public int id;
    public String name;
    public String icon;
    public int count;
    public String pageUrl;
}
