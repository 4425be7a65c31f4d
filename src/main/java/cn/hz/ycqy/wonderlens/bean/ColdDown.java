/*
 * Carries one cooldown value for scanning as a single int field.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 扫描冷却时间
 */
public class ColdDown {
    public int cooldownTime;
}
