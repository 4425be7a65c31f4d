/*
 * Plain holder of four strings: logo, uploadUrl, callback and logoUrl.
 */
package cn.hz.ycqy.wonderlens.bean;

public class Logo {
    public String logo;
    public String uploadUrl;
    public String callback;
    public String logoUrl;

}
