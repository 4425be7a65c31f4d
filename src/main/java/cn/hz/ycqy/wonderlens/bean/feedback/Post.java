/*
 * Plain data holder for one post: forum and post ids, int timestamps, title, content, author name
 * and attachments.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.ArrayList;
import java.util.List;

public class Post {

    public int forumId;
    public int id;
    public int updatedAt;
    public int createdAt;
    public String title;
    public String content;
    public String authorName;
    public List<Attachment> mAttachments = new ArrayList<>();
}
