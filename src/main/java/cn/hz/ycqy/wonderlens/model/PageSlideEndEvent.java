package cn.hz.ycqy.wonderlens.model;

/**
 * Read by PageActivity: the user slid to the end of the pages.
 */
public class PageSlideEndEvent {
}
