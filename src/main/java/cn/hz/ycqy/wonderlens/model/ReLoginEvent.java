package cn.hz.ycqy.wonderlens.model;

/**
 * Posted on the EventBus when the server says the session is gone; BaseFragmentActivity then
 * asks the user to log in again.
 */
public class ReLoginEvent {
}
