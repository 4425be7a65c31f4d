package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps to files and encodes them as JPEG.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG into the app's Pictures directory (FileUtil.createPhotoFile)
     * and returns the file's absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = FileUtil.createPhotoFile(context);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * JPEG bytes of the bitmap at quality 90.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
