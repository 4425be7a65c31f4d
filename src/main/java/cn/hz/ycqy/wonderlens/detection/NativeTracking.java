/*
 * Bridges to the native library "tracking", which is loaded when the class loads, in one of two
 * modes chosen by init. Mode 1 tracks a box; mode 2 tracks a centre, a size and four extra values
 * read back as a quaternion. init must return 0 before track does any work; track then calls the
 * native frame function and copies its output into static fields. Those results and isTracking are
 * static, so every instance shares and overwrites them.
 */
package cn.hz.ycqy.wonderlens.detection;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class NativeTracking {
    /**
     * Set while a frame is being processed, so a call arriving meanwhile returns -1 instead of
     * entering the native code.
     */
    private boolean working = false;
    public static boolean isTracking = false;
    private boolean initialized = false;
    private int lostFrames = 0;
    /**
     * The number of consecutive failed mode 1 frames tolerated; the 61st failure in a row turns
     * isTracking false.
     */
    private int maxLostFrames = 60;

    static {
        System.loadLibrary("tracking");
    }

    private static native int trackingInitBitmap(Bitmap img, int width, int height, double[] box);
    private static native int trackingWorkYuv(ByteBuffer frameData, int width, int height, double[] box);

    private static native int tracking2InitBitmap(Bitmap img, int width, int height, double[] info);
    private static native int tracking2WorkYuv(ByteBuffer frameData, int width, int height, double[] info);

    /**
     * These are defaults until init or a successful track replaces them. The centre is always left
     * plus half the width and top plus half the height: 140 + 200/2 = 240.
     */
    public static float boxLeft = 140;
    public static float boxTop = 220;
    public static float boxWidth = 200;
    public static float boxHeight = 200;
    public static float centerX = 240;
    public static float centerY = 320;

    private int mode = 1;
    public static float[] extraValues = {0, 0, 0, 0};

    /**
     * Packs width·1024 + height, each truncated to an int; 200 by 200 gives 205000, which /1024
     * and %1024 split back while height stays below 1024. Returns -1 before a successful init.
     */
    public int getScale() {
        if (!initialized) {
            return -1;
        }
        return (int)boxWidth * 1024 + (int)boxHeight;
    }

    /**
     * Uses the same packing for the centre: (240, 320) gives 246080.
     */
    public int getPosition() {
        if (!initialized) {
            return -1;
        }
        return (int)centerX * 1024 + (int)centerY;
    }

    /**
     * extraValues holds W, X, Y, Z in that order, as mode 2 tracking fills it.
     */
    public float getQuaternionW() {
        return extraValues[0];
    }

    public float getQuaternionX() {
        return extraValues[1];
    }

    public float getQuaternionY() {
        return extraValues[2];
    }

    public float getQuaternionZ() {
        return extraValues[3];
    }

    /**
     * Clears initialized and the lost count first, so a failed init leaves track refusing frames.
     * Mode 1 needs at least four box entries (left, top, width, height); mode 2 packs 9 values
     * from leftTrackBox and 8 from rightTrackBox into 17. Any other mode leaves ret at -1.
     */
    public int init(Bitmap bitmap, int width, int height, int[] box, double[] leftTrackBox, double[] rightTrackBox, int trackerMode) {
        initialized = false;
        isTracking = true;
        lostFrames = 0;

        mode = trackerMode;
        int ret = -1;
        if (mode == 1) {
            boxLeft = box[0];
            boxTop = box[1];
            boxWidth = box[2];
            boxHeight = box[3];
            centerX = boxLeft + boxWidth / 2;
            centerY = boxTop + boxHeight / 2;

            double[] leftTrackRect = new double[4];
            for (int i = 0; i < 4; i++) {
                leftTrackRect[i] = (double)box[i];
            }
            ret = trackingInitBitmap(bitmap, width, height, leftTrackRect);
        } else if (mode == 2) {
            double[] info = new double[17];
            for (int i = 0; i < 9; i++) {
                info[i] = leftTrackBox[i];
            }
            for (int i = 0; i < 8; i++) {
                info[i + 9] = rightTrackBox[i];
            }
            ret = tracking2InitBitmap(bitmap, width, height, info);
            System.out.println("result start-------------->" + width + "," + height);
        }
        if (ret == 0) {
            initialized = true;
        }
        return ret;
    }

    /**
     * Returns -1 when not initialized or busy, otherwise 0 whatever the native result; callers
     * read outcomes from the static fields and isTracking.
     */
    public int track(ByteBuffer frameData, int width, int height) {
        if (!initialized) {
            return -1;
        }
        if (working) {
            return -1;
        }
        working = true;
        if (mode == 1) {
            double[] newBox = new double[4];
            int ret = trackingWorkYuv(frameData, width, height, newBox);
            // A failed frame keeps the last box, and only isTracking can change, once the limit is
            // passed.
            if (ret < 0) {
                ++lostFrames;
                if (lostFrames > maxLostFrames) {
                    isTracking = false;
                }
            } else {
                boxLeft = (float)newBox[0];
                boxTop = (float)newBox[1];
                boxWidth = (float)newBox[2];
                boxHeight = (float)newBox[3];
                centerX = boxLeft + boxWidth / 2;
                centerY = boxTop + boxHeight / 2;
                lostFrames = 0;
                isTracking = true;
            }
        } else if (mode == 2) {
            double[] info = new double[8];
            int ret = tracking2WorkYuv(frameData, width, height, info);
            // A failure clears initialized, so later calls return -1 until init runs again; the
            // info values are still copied below.
            if (ret < 0) {
                initialized = false;
            }
            centerX = (float) info[0];
            centerY = (float) info[1];
            boxWidth = (float) info[2];
            boxHeight = (float) info[3];
            extraValues[0] = (float) info[4];
            extraValues[1] = (float) info[5];
            extraValues[2] = (float) info[6];
            extraValues[3] = (float) info[7];
        }
        working = false;
        return 0;
    }
}
