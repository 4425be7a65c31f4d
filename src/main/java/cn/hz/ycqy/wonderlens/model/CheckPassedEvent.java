package cn.hz.ycqy.wonderlens.model;

/**
 * Posted by a download or evaluation item once its check endpoint accepted it.
 */
public class CheckPassedEvent {
}
