/*
 * Holds an order number, an order string and a status, with no logic.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 创建订单
 */
public class CreateOrderResult {
    public String orderNo;
    public String orderString;
    public int status;
}
