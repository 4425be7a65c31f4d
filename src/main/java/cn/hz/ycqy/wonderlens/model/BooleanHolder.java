/*
 * Wraps one boolean in a mutable object that can be shared and changed.
 */
package cn.hz.ycqy.wonderlens.model;

public class BooleanHolder {
    public boolean value = false;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
