/*
 * Footer area of a page, built by Gson from PageData's raw footer map. The FOOTER_TYPE constants
 * name values for type, onClick is a script Function, and broadcast groups an id with a host and
 * port.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 页面底部区域
 */
public class PageFooter {
    public static final String FOOTER_TYPE_NONE = "none";
    public static final String FOOTER_TYPE_BUTTON = "button";
    public static final String FOOTER_TYPE_MORE = "more";
    public String _id;
    public boolean locked;
    public String type;
    public String secondaryType;
    public String content;
    public String icon;
    public String buttonContent;
    public PageData.Function onClick;
    public Broadcast broadcast;

    public class Broadcast {
        public String broadcastId;
        public String host;
        public int port;
    }
}
