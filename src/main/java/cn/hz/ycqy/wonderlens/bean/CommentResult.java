/*
 * Holds paging values and several lists of comments in public fields with no methods, so callers
 * fill and read them directly.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的评论结果
 */
public class CommentResult {
    public int size;
    public int from;
    public CommentBean comment;
    public List<CommentBean> wonder;
    public ArrayList<CommentBean> comments;
    public ArrayList<CommentBean> replies;
    public ArrayList<CommentBean> recent;
}
