package cn.hz.ycqy.wonderlens.model;

/**
 * Read by BadgeDetailFragment: the user asked to share the badge shown.
 */
public class BadgeShareEvent {
}
