/*
 * Header area of a page, built by Gson from PageData's raw header map, with optional values merged
 * in first. The HEADER_TYPE constants name values for type. The inner classes hold navigation,
 * text lines and focus data. The button stays an untyped map and is read by the two getters.
 */
package cn.hz.ycqy.wonderlens.bean;

import cn.hz.ycqy.wonderlens.holder.MapValues;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * 页面头部区域
 */
public class PageHeader {
    public static final String HEADER_TYPE_NONE = "none";
    public static final String HEADER_TYPE_NODE = "node";
    public static final String HEADER_TYPE_STORY = "story";
    public static final String HEADER_TYPE_EVENT = "event";
    public String _id;
    public String type;
    public String secondaryType;
    public String title;
    public String content;
    public String foreground;
    public String subForeground;
    public String background;
    public Navigation navi;
    public List<Line> lines;
    public List<String> labels;
    public String amount;
    public List<String> logos;
    public PageShare share;
    public Focus focus;
    /**
     * Kept as a raw map; getOnClick and getSecondaryType read from it.
     */
    public HashMap<String, Object> button;

    /**
     * Returns null when there is no button. Otherwise the "onClick" value is written out as JSON
     * and read back as a Function.
     */
    public PageData.Function getOnClick() {
        if (button == null) return null;
        Gson gson = new Gson();
        Object function = MapValues.getObject(button, "onClick");
        return gson.fromJson(gson.toJson(function), PageData.Function.class);
    }

    public String getSecondaryType() {
        // Reads the button's secondaryType, not the header's own secondaryType field.
        return MapValues.getString(button, "secondaryType");
    }

    public class Navigation {
        public String type;
        public int nodeId;
    }

    public class Line {
        public String icon;
        public String content;
    }

    public class Focus {
        public int nodeId;
        public String content;
    }
}
