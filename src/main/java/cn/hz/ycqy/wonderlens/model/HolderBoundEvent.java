package cn.hz.ycqy.wonderlens.model;

/**
 * Posted by PageAdapter each time a section holder has been bound.
 */
public class HolderBoundEvent {
}
