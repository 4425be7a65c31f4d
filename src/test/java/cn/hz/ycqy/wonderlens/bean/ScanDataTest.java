/*
 * Builds ScanData from a seeded 64x48 bitmap and reads packBuffer as little-endian to check the
 * request layout. The layout is a 104-byte header of ints and doubles, then the 32-byte session at
 * offset 104, then the zlib-compressed JPEG from offset 136. The compressed length stored at 24
 * fixes the buffer size. The JPEG bytes from BitmapUtils are the reference both for the raw length
 * at 28 and for what the zlib data must inflate to. setUp resets stored preferences and sets the
 * session, so every test sees the same header.
 */
package cn.hz.ycqy.wonderlens.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.location.Location;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;

/** The little-endian scan request that ScanUploader sends to the scan server (J9). */
@RunWith(RobolectricTestRunner.class)
public class ScanDataTest {
    /**
     * 32 ASCII characters exactly fill bytes 104 to 135 when read back as UTF-8.
     */
    private static final String SESSION = "0123456789abcdef0123456789ABCDEF";
    private Bitmap bitmap;

    @Before
    public void setUp() {
        PrefsStore.reset();
        CustomApplication.setSession(SESSION);
        bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same pixels, and so the same JPEG, on every run. Alpha is
        // forced to 0xFF, so every pixel is opaque.
        Random random = new Random(7);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
    }

    private static ByteBuffer le(ScanData data) {
        // wrap shares the backing array without copying, so offsets count from index 0 whatever
        // the position or byte order of packBuffer.
        return ByteBuffer.wrap(data.packBuffer.array()).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void headerFieldsSitAtTheirOffsetsLowByteFirst() {
        Location location = new Location("gps");
        location.setLongitude(120.15);
        location.setLatitude(30.27);
        location.setAltitude(12.5);
        location.setAccuracy(8f);
        ScanData data = new ScanData(bitmap, 1.0f, 2, 3, 4, location);
        ByteBuffer b = le(data);
        // Offset 24 holds the zlib length, so the capacity must be 136 bytes of header and session
        // plus that length.
        int zipLen = b.getInt(24);

        assertEquals(136 + zipLen, b.capacity());
        assertEquals("every byte is written", b.capacity(), data.packBuffer.position());
        assertEquals(0x2A, b.get(0));
        assertEquals(0x24, b.get(1));
        // The two bytes read as one little-endian short give 0x242A, because the low byte 0x2A
        // comes first.
        assertEquals(0x242A, b.getShort(0));
        assertEquals(0x0070, b.getShort(2));
        assertEquals(0, b.getInt(4));
        assertEquals(2, b.getInt(8));
        assertEquals(3, b.getInt(12));
        assertEquals(4, b.getInt(16));
        assertEquals(0, b.getInt(20));
        assertEquals(BitmapUtils.toJpegBytes(bitmap).length, b.getInt(28));
        assertEquals(0, b.getInt(32));
        assertEquals(101, b.getInt(36));
        assertEquals(120.15, b.getDouble(40), 0);
        assertEquals(30.27, b.getDouble(48), 0);
        assertEquals(12.5, b.getDouble(56), 0);
        assertEquals(8.0, b.getDouble(64), 0);
        // These values follow from the 1.0f argument: 1.0/3.42*480 ≈ 140.35 here and 1.0/4.54*640
        // ≈ 140.97 at 88. The values 240 and 320 are half of 480 and 640.
        assertEquals(1.0 / 3.42 * 480.0, b.getDouble(72), 1e-9);
        assertEquals(240.0, b.getDouble(80), 0);
        assertEquals(1.0 / 4.54 * 640.0, b.getDouble(88), 1e-9);
        assertEquals(320.0, b.getDouble(96), 0);
    }

    @Test
    public void withoutLocationThePlaceholdersAreSent() {
        // With a null location, offsets 40 and 48 get 1000.0, and 56 and 64 get 0.0.
        ByteBuffer b = le(new ScanData(bitmap, 1.0f, 0, 0, 0, null));
        assertEquals(1000.0, b.getDouble(40), 0);
        assertEquals(1000.0, b.getDouble(48), 0);
        assertEquals(0.0, b.getDouble(56), 0);
        assertEquals(0.0, b.getDouble(64), 0);
    }

    @Test
    public void sessionThenZlibJpegThatInflatesBack() throws java.lang.Exception {
        byte[] jpeg = BitmapUtils.toJpegBytes(bitmap);
        ScanData data = new ScanData(bitmap, 1.0f, 0, 0, 0, null);
        byte[] all = data.packBuffer.array();

        assertEquals(SESSION, new String(all, 104, 32, "UTF-8"));
        int zipLen = le(data).getInt(24);
        // Inflater without nowrap expects a zlib header, so both this check on 0x78 and the
        // inflate below need a zlib stream rather than raw deflate.
        assertEquals("zlib header", 0x78, all[136] & 0xFF);
        byte[] zipped = Arrays.copyOfRange(all, 136, 136 + zipLen);
        assertArrayEquals(jpeg, inflate(zipped));
    }

    private static byte[] inflate(byte[] zipped) throws java.lang.Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // A zero-byte inflate while more input is wanted means the slice of zipLen bytes ends
            // before the stream does. Without this check the loop would spin forever.
            if (n == 0 && inflater.needsInput()) {
                throw new AssertionError("truncated zlib stream");
            }
            out.write(buf, 0, n);
        }
        // end() releases the Inflater's native memory.
        inflater.end();
        return out.toByteArray();
    }
}
