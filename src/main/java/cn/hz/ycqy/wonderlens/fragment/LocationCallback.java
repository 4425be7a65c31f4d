/*
 * Adapts ProgressListener callbacks to the owning CameraFragment: each onProgress report is handed
 * unchanged, with start, end and the done flag, to postProgress.
 */
package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.service.ProgressListener;

final class LocationCallback implements ProgressListener {
    private final CameraFragment owner;

    private LocationCallback(CameraFragment owner) {
        this.owner = owner;
    }

    public static ProgressListener create(CameraFragment owner) {
        return new LocationCallback(owner);
    }

    @Override
    public void onProgress(long start, long end, boolean done) {
        owner.postProgress(start, end, done);
    }
}
