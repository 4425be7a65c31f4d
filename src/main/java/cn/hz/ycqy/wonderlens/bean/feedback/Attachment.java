package cn.hz.ycqy.wonderlens.bean.feedback;

/**
 * An uploaded file as the helpdesk returns it: the token that a new comment lists under
 * "uploads", and the address the file can be loaded from.
 */
public class Attachment {
    private String token;
    private String content_url;

    public String getToken() {
        return token;
    }

    public String getContent_url() {
        return content_url;
    }
}
