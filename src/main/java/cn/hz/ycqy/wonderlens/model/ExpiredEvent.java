package cn.hz.ycqy.wonderlens.model;

/**
 * Posted by ImageButtonComponent when the server says the item has expired.
 */
public class ExpiredEvent {
}
