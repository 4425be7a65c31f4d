/*
 * Wraps a single Feedback object under the field name ticket.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class FeedbackDetailObj {

    public Feedback ticket;

}
