/*
 * Payment data: a ticket, the payment limit, the amount payable and a hint text.
 */
package cn.hz.ycqy.wonderlens.bean;

public class PayInfo {
    public Ticket ticket;
    public double amount; // 支付上限
    public double payable; // 需支付
    public String tips;
}
