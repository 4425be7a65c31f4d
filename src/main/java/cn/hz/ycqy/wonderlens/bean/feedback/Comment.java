/*
 * Plain data holder for one comment: author, ids, two creation-time fields, HTML and plain
 * content, visibility, uploads and attachments.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    public long createdAt;
    public String authorName;
    public int author_id;
    public int id;
    public String created_at;
    public String htmlContent;
    public String content;
    public boolean isPublic;
    public List<String> uploads;
    /**
     * Starts as an empty list, so it is non-null unless something replaces it.
     */
    public List<Attachment> attachments = new ArrayList<>();
}
