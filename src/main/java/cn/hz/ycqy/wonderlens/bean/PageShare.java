/*
 * Share data for a page, also found inside PageHeader and read by SectionWrapper.getShare. It is
 * Serializable so standard Java serialization can carry it.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 页面分享对象
 */
public class PageShare implements Serializable {
    public String shareId;
    public String code;
    public String type;
    public String secondaryType;
    public String title;
    public String description;
    public String background;
    public String author;
    public List<String> labels;
}
