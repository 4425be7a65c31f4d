/*
 * Holds one comment with its author, counts and replies; the replies use this same type, so
 * threads can nest.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * 评论相关记录
 */
public class CommentBean {
    public String id;
    public User user;
    public String content;
    public long ts;
    public boolean favored;
    public int favorCount;
    public int replyCount;
    public List<CommentBean> replies;
    public List<String> actions;

    public boolean isComment;
}
