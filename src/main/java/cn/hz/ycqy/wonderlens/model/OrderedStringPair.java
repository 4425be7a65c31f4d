/*
 * Holds two strings, but the constructor takes second before first.
 */
package cn.hz.ycqy.wonderlens.model;

public class OrderedStringPair {
    public String first;
    public String second;

    public OrderedStringPair(String second, String first) {
        this.first = first;
        this.second = second;
    }
}
