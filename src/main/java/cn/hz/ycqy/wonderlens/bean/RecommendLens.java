/*
 * Carries a recommended lens's on/off state and its description text.
 */
package cn.hz.ycqy.wonderlens.bean;

public class RecommendLens {
    public boolean state;
    public String description;
}
