package cn.hz.ycqy.wonderlens.event;

/**
 * Posted by ChestComponent once the chest's check request has been answered.
 */
public class ChestCheckedEvent {
}
