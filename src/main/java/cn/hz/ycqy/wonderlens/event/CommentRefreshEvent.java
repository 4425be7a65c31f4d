package cn.hz.ycqy.wonderlens.event;

/**
 * Asks CommentComponent to bind its comments again.
 */
public class CommentRefreshEvent {
}
