/*
 * Holds one ticket order: order number, ticket, count, park, validity flag, check time and code.
 */
package cn.hz.ycqy.wonderlens.bean;

public class TicketOrder {
    public String orderNo;
    public String ticketName;
    public int num;
    public String park;
    public int isValid;
    public String ticketId;
    public String checkTime;
    public String code;
}
