package cn.hz.ycqy.wonderlens.model;

/**
 * Posted by VideoSharePanel when it hides; read by CameraFragment: the video share panel was closed.
 */
public class RecordVideoShareCloseEvent {
}
