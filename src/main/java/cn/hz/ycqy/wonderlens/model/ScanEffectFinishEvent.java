package cn.hz.ycqy.wonderlens.model;

/**
 * Read by CameraFragment: the scan effect has finished playing.
 */
public class ScanEffectFinishEvent {
}
