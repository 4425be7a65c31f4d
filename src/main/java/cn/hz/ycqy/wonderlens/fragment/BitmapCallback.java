/*
 * Adapter that forwards each captured picture from CameraPreview (raw bytes, decoded bitmap and
 * scale) unchanged to CameraFragment.startTrackingThread.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.graphics.Bitmap;

import cn.hz.ycqy.wonderlens.render.CameraPreview;

final class BitmapCallback implements CameraPreview.PictureListener {
    private final CameraFragment owner;

    private BitmapCallback(CameraFragment owner) {
        this.owner = owner;
    }

    public static CameraPreview.PictureListener create(CameraFragment owner) {
        return new BitmapCallback(owner);
    }

    @Override
    public void onPicture(byte[] _img,Bitmap bitmap, float scale) {
        owner.startTrackingThread(_img,bitmap, scale);
    }
}
