/*
 * Holds an experience gain and the resulting level and experience.
 */
package cn.hz.ycqy.wonderlens.bean;

public class ExperienceBean {
    public int increment;
    public int finalLev;
    public int finalExp;

}
