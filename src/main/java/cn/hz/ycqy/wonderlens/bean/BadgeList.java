/*
 * Wraps a list of badges as one object with no logic of its own.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * 服务器返回的徽章列表数据
 */
public class BadgeList {
    public List<Badge> badgeList;
}
