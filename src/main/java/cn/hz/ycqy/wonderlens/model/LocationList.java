/*
 * Pairs a list of integer ids with a list of location beans; the constructor assigns both lists
 * directly without copying.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.LocationBean;

import java.util.List;

public class LocationList {
    public List<Integer> ids;
    public List<LocationBean> locations;

    public LocationList(List<Integer> ids, List<LocationBean> locations) {
        this.ids = ids;
        this.locations = locations;
    }
}
