package cn.hz.ycqy.wonderlens.model;

/**
 * Read by CameraFragment: the scan has ended.
 */
public class ScanFinishEvent {
}
