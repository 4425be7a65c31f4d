/*
 * Describes how a video is shared: platforms, share link, title, description, thumbnail, resource
 * and upload URLs, content type and expiry.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class VideoShare {
    public List<String> platform;
    public String shareUrl;
    public String shareDesc;
    public String shareThumb;
    public long expire;
    public String resUrl;
    public String contentType;
    public String shareTitle;
    public String uploadUrl;
}
