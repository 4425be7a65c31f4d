/*
 * Runnable that keeps a frame buffer and two ints from creation and hands them to
 * CameraFragment.feedFrame when run, so it can be posted to another thread with its arguments
 * fixed.
 */
package cn.hz.ycqy.wonderlens.fragment;

import java.nio.ByteBuffer;

final class BufferTaskRunnable implements Runnable {
    private final CameraFragment owner;
    private final ByteBuffer buffer;
    private final int x;
    private final int y;

    private BufferTaskRunnable(CameraFragment owner, ByteBuffer buffer, int x, int y) {
        this.owner = owner;
        this.buffer = buffer;
        this.x = x;
        this.y = y;
    }

    public static Runnable create(CameraFragment owner, ByteBuffer buffer, int x, int y) {
        return new BufferTaskRunnable(owner, buffer, x, y);
    }

    @Override
    public void run() {
        owner.feedFrame(buffer, x, y);
    }
}
