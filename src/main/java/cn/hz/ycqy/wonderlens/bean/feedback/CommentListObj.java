/*
 * Wraps a list of Comment objects under the field comments.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.List;

public class CommentListObj {

    public List<Comment> comments;


}
