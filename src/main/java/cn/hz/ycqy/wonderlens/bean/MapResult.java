/*
 * Holds one style URL string in the styleUrl field.
 */
package cn.hz.ycqy.wonderlens.bean;

public class MapResult {
    public String styleUrl;
}
