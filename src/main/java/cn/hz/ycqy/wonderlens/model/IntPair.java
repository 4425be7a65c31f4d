/*
 * Holds two mutable ints, first and second, with no constructor or logic.
 */
package cn.hz.ycqy.wonderlens.model;

public class IntPair {
    public int first;
    public int second;
}
