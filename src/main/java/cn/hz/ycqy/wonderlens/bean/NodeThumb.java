/*
 * Plain data holder pairing an image reference with a location bean.
 */
package cn.hz.ycqy.wonderlens.bean;

public class NodeThumb {
    public String image;
    public LocationBean location;
}
