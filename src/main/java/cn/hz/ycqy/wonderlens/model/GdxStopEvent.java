package cn.hz.ycqy.wonderlens.model;

/**
 * Read by CameraFragment: the libGDX effect has stopped playing.
 */
public class GdxStopEvent {
}
