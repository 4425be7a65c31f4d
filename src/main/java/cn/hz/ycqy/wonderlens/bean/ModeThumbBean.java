/*
 * Holds a single image string; the constructor sets nothing.
 */
package cn.hz.ycqy.wonderlens.bean;

public class ModeThumbBean{
    public String image;
    public ModeThumbBean(){

    }
}
