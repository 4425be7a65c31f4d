/*
 * Holds one experience bean; the constructor sets nothing.
 */
package cn.hz.ycqy.wonderlens.bean;

public class ModeAcquired{
    public ExperienceBean experience;

    public ModeAcquired(){

    }
}
