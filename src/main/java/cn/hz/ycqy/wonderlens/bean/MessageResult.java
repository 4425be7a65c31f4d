/*
 * Result of a message action: status text, changed items, and accept and expired flags.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class MessageResult {
    public String result;
    public String message;
    public List<ItemBean> itemChanged;
    public boolean accept;
    public boolean expired;
}
