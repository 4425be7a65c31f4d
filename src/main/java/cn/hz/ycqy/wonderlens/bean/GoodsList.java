/*
 * Holds a tips string with a list of Ticket entries.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class GoodsList {
    public String tips;
    public List<Ticket> tickets;
}
