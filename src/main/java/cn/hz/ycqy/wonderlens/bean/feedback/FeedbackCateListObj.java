/*
 * Wraps the list of FeedbackCate entries under the field ticket_fields.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.List;

public class FeedbackCateListObj {

    public List<FeedbackCate> ticket_fields;
}
