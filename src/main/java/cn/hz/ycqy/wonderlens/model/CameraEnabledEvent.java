package cn.hz.ycqy.wonderlens.model;

/**
 * Read by CameraFragment: the camera may be used again.
 */
public class CameraEnabledEvent {
}
