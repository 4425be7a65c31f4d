/*
 * Holds a list of lenses with from and size values, plus one single lens.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class LensResult {
    public List<LensBean> lenses;
    public int from;
    public int size;
    public LensBean lens;
}
