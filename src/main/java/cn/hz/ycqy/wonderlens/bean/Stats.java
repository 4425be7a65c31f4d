/*
 * Holds a named progress entry, with a numeric value and its display string. The no-argument
 * constructor leaves the fields null and 0.
 */
package cn.hz.ycqy.wonderlens.bean;

public class Stats {
    public String name;
    public String progressStr;
    public int progress;

    public Stats() {
    }

    public Stats(String name, String progressStr, int progress) {
        this.name = name;
        this.progress = progress;
        this.progressStr = progressStr;

    }
}
