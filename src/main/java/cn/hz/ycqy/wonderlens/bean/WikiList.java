/*
 * Wraps a list of NodeBean entries in the field wikiList.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class WikiList {
    public List<NodeBean> wikiList;
}
