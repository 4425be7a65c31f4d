/*
 * Holds two mutable strings, first and second, with no constructor or logic.
 */
package cn.hz.ycqy.wonderlens.model;

/**
 * 字符串对
 */
public class StringPair {
    public String first;
    public String second;
}
