/*
 * Builds a little-endian binary scan request in packBuffer. The bitmap is JPEG-encoded,
 * zlib-compressed by zipByte, and written after a fixed 104-byte header and the session bytes. The
 * header holds marker values, mode ids, both image lengths, location and scale-derived values. The
 * constructor writes every field in one pass, so the order of the puts is the order on the wire.
 * When location is null, fixed placeholder values take its place.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.graphics.Bitmap;
import android.location.Location;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;

public class ScanData {
    public ByteBuffer packBuffer;

    public ScanData(Bitmap bmp, float scale, int sceneMode, int mode,
            int cate, Location location) {
        byte[] bitmapByte = BitmapUtils.toJpegBytes(bmp);
        int bitmapLen = bitmapByte.length;

        byte[] zipedBitmapByte = zipByte(bitmapByte);
        int zipedLen = zipedBitmapByte.length;

        LogUtil.logError("bitmapLen = " + bitmapLen + ",zipedLen=" + zipedLen + ",modeId=" + mode + ",gameId=" + cate);

        // 136 is the 104 fixed header bytes plus 32 for the session. Counted, that is 2 shorts (4)
        // + 9 ints (36) + 8 doubles (64) = 104. A session longer than 32 bytes throws
        // BufferOverflowException.
        packBuffer = ByteBuffer.allocate(136 + zipedLen);

        // The order must be set before the first put, because ByteBuffer defaults to big-endian.
        packBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // **** header of the package: 104 bytes, then the session ****//

        // short = 2 byte = 4B hex : 0x242A
        packBuffer.putShort((short) 0x242A);

        // short = 2 byte = 4B hex : 0x0070 = 112
        packBuffer.putShort((short) 0x0070);

        // int = 4 byte = 8B hex
        packBuffer.putInt(0);

        // int = 4 byte = 8B hex
        packBuffer.putInt(sceneMode);

        // int = 4 byte = 8B hex
        packBuffer.putInt(mode);

        // int = 4 byte = 8B hex
        packBuffer.putInt(cate);

        // int = 4 byte = 8B hex
        packBuffer.putInt(0);

        // int = 4 byte = 8B hex
        packBuffer.putInt((int) (zipedLen));

        // The uncompressed JPEG size is recorded here, right after the compressed size.
        packBuffer.putInt((int) (bitmapLen));

        packBuffer.putInt(0);

        packBuffer.putInt(101);

        // LBS information, placeholder values when no location is known
        if (location != null) {
            packBuffer.putDouble(location.getLongitude());
            packBuffer.putDouble(location.getLatitude());
            packBuffer.putDouble(location.getAltitude());
            packBuffer.putDouble(location.getAccuracy());
        } else {
            packBuffer.putDouble(1000);
            packBuffer.putDouble(1000);
            packBuffer.putDouble(0);
            packBuffer.putDouble(0);
        }

        packBuffer.putDouble(scale / 3.42 * 480.0);
        packBuffer.putDouble(240.00);
        packBuffer.putDouble(scale / 4.54 * 640.0);
        packBuffer.putDouble(320.00);

        // getBytes() uses the platform default charset, so the byte count, not the character
        // count, has to fit the 32 reserved bytes.
        packBuffer.put(CustomApplication.getSession().getBytes());

        // Afterwards the position sits after the last byte, so a reader must flip or rewind the
        // buffer, or use array().
        packBuffer.put(zipedBitmapByte);
    }

    /**
     * Compresses with a default Deflater into zlib-format bytes, draining them in 1024-byte chunks
     * until finished() reports that all input is consumed. If any Throwable occurs, it returns an
     * empty array.
     */
    public static byte[] zipByte(byte[] byt) {

        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(byt);
        deflater.finish();

        // This stays empty if deflation fails, so the caller then gets zero bytes instead of an
        // exception.
        byte[] outputByte = new byte[] {};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                int i = deflater.deflate(buf);
                bos.write(buf, 0, i);
            }
            outputByte = bos.toByteArray();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            try {
                bos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // end() frees the native zlib memory, and the Deflater cannot be used after it.
            deflater.end();
        }

        return outputByte;
    }
}
