/*
 * Wraps one float in a mutable object that can be shared and changed.
 */
package cn.hz.ycqy.wonderlens.model;

public class FloatHolder {
    public float value;

    public FloatHolder(float value) {
        this.value = value;
    }
}
