/*
 * Plain data holder for one badge, with a nested type for its share details; it has no logic, so
 * callers fill and read the fields directly.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 徽章对象
 */
public class Badge {
    public int id;
    public String icon;
    public String name;
    public String detail;
    public String ps;
    public int has;
    public int star;
    public int lev;
    public int currentExp;
    public int maxExp;
    public BadgeShare share;

    public static class BadgeShare{
        public String type;
        public String title;
        public String description;
        public String url;
    }
}
