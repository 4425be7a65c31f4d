package cn.hz.ycqy.wonderlens.model;

/**
 * Asks NodeDetailFragment to load the node again; components post it after a check or when a timer
 * runs out.
 */
public class RefreshEvent {
}
