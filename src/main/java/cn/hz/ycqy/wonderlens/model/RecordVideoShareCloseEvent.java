package cn.hz.ycqy.wonderlens.model;

/**
 * Read by CameraFragment: the recorded-video share panel was closed.
 */
public class RecordVideoShareCloseEvent {
}
