/*
 * Wrapper that holds one Attachment under the field name attachment.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class AttachmentObj {

    public Attachment attachment;

}
