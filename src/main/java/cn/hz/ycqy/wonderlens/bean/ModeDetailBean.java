/*
 * Holds a single description string; the constructor sets nothing.
 */
package cn.hz.ycqy.wonderlens.bean;

public class ModeDetailBean {
    public String description;
    public ModeDetailBean(){

    }
}
