/*
 * Wraps one comment bean in a public field set by the constructor.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.CommentBean;

public class CommentHolder {
    public CommentBean comment;

    public CommentHolder(CommentBean comment) {
        this.comment = comment;
    }
}
