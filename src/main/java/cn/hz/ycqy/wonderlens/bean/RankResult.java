/*
 * Result holder whose ranks field lists the ranked entries in order.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class RankResult {
    public List<RankBean> ranks;
}
