package cn.hz.ycqy.wonderlens.model;

/**
 * Posted by VideoSharePanel when it hides.
 */
public class SharePanelHideEvent {
}
