/*
 * Plain holder of an item's id, name, icon and text fields.
 */
package cn.hz.ycqy.wonderlens.bean;

public class Item {
    public int id;
    public String name;
    public String ps;
    public String detail;
    public String icon;
}
