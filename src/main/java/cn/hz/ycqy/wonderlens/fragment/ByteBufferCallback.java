/*
 * Frame listener that passes each ByteBuffer from CameraPreview unchanged to
 * CameraFragment.trackFrame, on whatever thread the preview calls it.
 */
package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.render.CameraPreview;

import java.nio.ByteBuffer;

final class ByteBufferCallback implements CameraPreview.FrameListener {
    private final CameraFragment owner;

    private ByteBufferCallback(CameraFragment owner) {
        this.owner = owner;
    }

    public static CameraPreview.FrameListener create(CameraFragment owner) {
        return new ByteBufferCallback(owner);
    }

    @Override
    public void onFrame(ByteBuffer buffer) {
        owner.trackFrame(buffer);
    }
}
