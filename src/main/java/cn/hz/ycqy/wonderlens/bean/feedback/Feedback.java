/*
 * Plain data holder for one ticket: id, url, title, description, status, requester, timestamps and
 * one Comment.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class Feedback {

    public String url;
    public int id;
    public String description;
    public String status;
    public String title;
    public String requester;
    public int requester_id;
    public String created_at;
    public String resolved_at;
    public Comment comment;

}
