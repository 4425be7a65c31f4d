/*
 * Wraps one string in a mutable object that can be shared and changed.
 */
package cn.hz.ycqy.wonderlens.model;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
