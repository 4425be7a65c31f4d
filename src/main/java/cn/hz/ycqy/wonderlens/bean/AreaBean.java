/*
 * Holds a latitude and longitude bounding box as four float bounds.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 地域区域实体类 一个地域的区域边界范围
 */
public class AreaBean {

    public float minLat;
    public float minLng;
    public float maxLat;
    public float maxLng;

}
