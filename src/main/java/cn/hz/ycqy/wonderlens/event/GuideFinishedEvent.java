package cn.hz.ycqy.wonderlens.event;

/**
 * Posted by GuideHelper when the novice guide has run its last step.
 */
public class GuideFinishedEvent {
}
