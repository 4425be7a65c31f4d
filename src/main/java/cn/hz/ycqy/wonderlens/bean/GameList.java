/*
 * Wraps a list of games parsed from a server response.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * 服务器返回经过解析后的内容
 */
public class GameList {

    public List<Game> gameList;
}
