package cn.hz.ycqy.wonderlens.event;

/**
 * Posted by NetWorkFailedView when the user taps it to load again.
 */
public class ReloadEvent {
}
