/*
 * Holds an OAuth token reply: access and refresh tokens, expires_in as text, openid, scope,
 * unionid.
 */
package cn.hz.ycqy.wonderlens.bean;

public class WxToken {

    public String access_token;

    public String expires_in;

    public String refresh_token;

    public String openid;

    public String scope;

    public String unionid;
}
