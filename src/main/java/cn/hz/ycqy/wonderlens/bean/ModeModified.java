/*
 * Groups a map with node, item and collection lists describing a changed mode.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class ModeModified {

    public MapBean map;
    public List<NodeBean> nodeList;
    public List<ItemBean> itemList;
    public List<CollectionBean> collection;
    public ModeModified(){

    }
}
