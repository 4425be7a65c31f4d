/*
 * Wraps a list of ItemBean entries under the items field.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class ItemResult {
    public List<ItemBean> items;
}
