/*
 * Stand-in for Luban (top.zibin.luban.Luban, 1.0.x API: get/putGear/load/setCompressListener/launch),
 * which is not served. It compresses for real with Bitmap, by the first gear's rule: the image is
 * turned upright by its EXIF orientation, scaled to at most 720 px on the short side and 1280 px on
 * the long side, and saved as JPEG into the cache dir, lowering the quality until the file fits
 * (60 KB for usual shapes; for long images a fifth of the original, at least 60 KB). The work runs on a
 * background thread; onStart comes before it, onSuccess/onError after it on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    public static final int FIRST_GEAR = 1;

    private static final int SHORT_SIDE = 720;
    private static final int LONG_SIDE = 1280;
    private static final long MIN_SIZE_KB = 60;

    private final File cacheDir;
    private File file;
    private OnCompressListener compressListener;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban_disk_cache"));
    }

    /**
     * Only the first gear exists here.
     */
    public Luban putGear(int gear) {
        // The gear argument is ignored, so any value, or no putGear call at all, gives the
        // first-gear compression below, unlike Luban 1.0.x, which also offers a third gear that
        // works by other size rules.
        return this;
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.compressListener = listener;
        return this;
    }

    public void launch() {
        final OnCompressListener listener = compressListener;
        final File source = file;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = firstCompress(source);
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }
        }, "Luban").start();
    }

    private File firstCompress(File source) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("no image file: " + source);
        }
        String path = source.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            throw new IOException("not an image: " + path);
        }

        int shortSrc = Math.min(srcWidth, srcHeight);
        int longSrc = Math.max(srcWidth, srcHeight);
        double ratio = (double) shortSrc / longSrc;
        long maxSizeKb;
        double scale;
        if (ratio > 0.5625) {
            scale = Math.min(1.0, (double) SHORT_SIDE / shortSrc);
            maxSizeKb = MIN_SIZE_KB;
        } else {
            scale = Math.min(1.0, (double) LONG_SIDE / longSrc);
            maxSizeKb = Math.max(MIN_SIZE_KB, source.length() / 5 / 1024);
        }
        int width = Math.max(1, (int) (srcWidth * scale));
        int height = Math.max(1, (int) (srcHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (srcWidth / (options.inSampleSize * 2) >= width && srcHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int angle = spinAngle(path);
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() / 1024 > maxSizeKb && quality > 6) {
            stream.reset();
            quality -= 6;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        scaled.recycle();

        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("can't create " + cacheDir);
        }
        File target = new File(cacheDir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            stream.writeTo(out);
        } finally {
            out.close();
        }
        return target;
    }

    private static int spinAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
