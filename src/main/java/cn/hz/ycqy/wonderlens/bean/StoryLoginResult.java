/*
 * Holds the open token and host returned for a story login.
 */
package cn.hz.ycqy.wonderlens.bean;

public class StoryLoginResult {
    public String openToken;
    
    public String host;
}
