/*
 * Public-field data holder for share content (title, thumbnail, description, URL, platforms) plus
 * upload and resource URLs.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class ShareInfo {
    public String shareTitle;
    public String shareThumb;
    public List<String> platform;
    public String shareDesc;
    public String shareUrl;
    public String contentType;// 创作类型
    public long expire;        // 资源文件URL的过期时间
    public String uploadUrl;   // 上传地址
    public String resUrl;      // 上传图片或其他资源地址
}
