/*
 * Wraps a list of Feedback objects under the field tickets.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.List;

public class TicketListObj {

    public List<Feedback> tickets;

}
