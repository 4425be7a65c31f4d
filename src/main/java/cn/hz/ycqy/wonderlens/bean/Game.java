package cn.hz.ycqy.wonderlens.bean;

public class Game {

    public String id;
    public String name;// 模式名称
    public String rate;// 星级
    public String ps;// 模式介绍
    public String icon;// 模式头像
    /**
     * Game的类型
     */
    public static final int TYPE_ONGONING = 1;//正在游玩中的
    public static final int TYPE_FINISHED = 3;//已经完成的

}
