/*
 * Wraps one fold component in a public field that the constructor sets.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.component.FoldComponent;

public class ComponentHolder {
    public FoldComponent component;

    public ComponentHolder(FoldComponent component) {
        this.component = component;
    }
}
