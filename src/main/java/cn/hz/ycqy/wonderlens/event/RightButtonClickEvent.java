package cn.hz.ycqy.wonderlens.event;

/**
 * Posted by SecondaryActivity when its top bar's right button is tapped; the fragment shown reacts.
 */
public class RightButtonClickEvent {
}
