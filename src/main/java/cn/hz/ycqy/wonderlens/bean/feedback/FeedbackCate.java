/*
 * Holds one category's numeric id and its agent_title label.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class FeedbackCate {

    public String agent_title;
    public int id;
}
