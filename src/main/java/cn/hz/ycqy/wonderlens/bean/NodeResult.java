/*
 * Paged list of nodes with size, from and area.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NodeResult {
    /**
     * Gson fills nodeList from whichever of nodes, subjects, recommends or gameList the JSON
     * carries, so several response shapes share this class.
     */
    @SerializedName(value = "nodes", alternate = {"subjects", "recommends", "gameList"})
    public List<NodeBean> nodeList;
    public int size;
    public int from;
    public AreaBean area;
}
