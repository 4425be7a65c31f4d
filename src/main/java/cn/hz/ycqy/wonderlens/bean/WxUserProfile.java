/*
 * Holds a user's openid, nickname, sex and head image URL.
 */
package cn.hz.ycqy.wonderlens.bean;

public class WxUserProfile {

    public String openid;

    public String nickname;

    public String sex;

    public String headimgurl;

}
