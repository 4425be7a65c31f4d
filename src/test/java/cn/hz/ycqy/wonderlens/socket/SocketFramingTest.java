/*
 * Runs SocketClient and PageSocket against a ServerSocket on a free loopback port and checks both
 * directions of the framing. readFrame asserts the fixed header fields of what a client sends and
 * returns its JSON. writeFrame builds a reply, optionally split into delayed pieces, to show that
 * the client reassembles frames. The notify client must send an init frame with the session and
 * store the version, sysVer and new-message flag from a reply. PageSocket must send the session
 * and broadcast id and pass each pushed frame's result to its listener. tearDown stops the static
 * notify client and clears its address, so each test starts fresh.
 */
package cn.hz.ycqy.wonderlens.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The 24-byte big-endian frame header (head, length, magic, reqNo, short reqVersion, reqId, short compress) and JSON
 * content that SocketClient (notify) and PageSocket (page broadcast) write and read, over a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketFramingTest {
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        PrefsStore.reset();
        CustomApplication.setSession("session-1");
        // Port 0 lets the system pick a free port, which is read back with getLocalPort. The 10000
        // ms timeout makes accept throw instead of hanging when no client connects.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
    }

    @After
    public void tearDown() throws Exception {
        // SocketClient's state is static, so it is stopped and its address cleared before the next
        // test starts it again.
        SocketClient.stopWork();
        SocketClient.serverAddress = null;
        server.close();
    }

    /** Reads one frame, checks the fixed header fields, returns the content. */
    private static String readFrame(Socket s, int reqNo) throws Exception {
        // Each blocking read is bounded to 10 s, so a missing or short frame fails the test
        // instead of hanging it.
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] header = new byte[24];
        in.readFully(header);
        // A wrapped ByteBuffer is big-endian by default, matching the header order.
        ByteBuffer h = ByteBuffer.wrap(header);
        assertEquals(0x3A9FDB18, h.getInt(0));
        // The header fields add up to 4+4+4+4+2+4+2 = 24 bytes: head at 0, length at 4, magic at
        // 8, reqNo at 12, version 1 at 16, reqId 0 at 18 and compress 0 at 22.
        int length = h.getInt(4);
        assertEquals(0x6C32A187, h.getInt(8));
        assertEquals(reqNo, h.getInt(12));
        assertEquals(1, h.getShort(16));
        assertEquals(0, h.getInt(18));
        assertEquals(0, h.getShort(22));
        // The length comes from the header, so exactly that many bytes are read and nothing from a
        // following frame is taken.
        byte[] content = new byte[length];
        in.readFully(content);
        return new String(content, StandardCharsets.UTF_8);
    }

    /** Writes one frame, in pieces cut at the given offsets, each sent on its own after a pause. */
    private static void writeFrame(Socket s, int reqNo, String json, int... cuts) throws Exception {
        // The length field is the UTF-8 byte count, not the char count; for example, the three CJK
        // characters in the first test's msg take 9 bytes.
        byte[] content = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(24 + content.length);
        out.putInt(0x3A9FDB18).putInt(content.length).putInt(0x6C32A187).putInt(reqNo)
                .putShort((short) 1).putInt(0).putShort((short) 0).put(content);
        OutputStream os = s.getOutputStream();
        int from = 0;
        // Each cut is an absolute offset into the frame. Cuts 2 and 6 send bytes 0 to 1, then 2 to
        // 5, then the rest, which splits both the head int and the length int. Cuts must rise and
        // stay within the frame, and the pause lets each piece arrive on its own.
        for (int cut : cuts) {
            os.write(out.array(), from, cut - from);
            os.flush();
            Thread.sleep(300);
            from = cut;
        }
        os.write(out.array(), from, out.capacity() - from);
        os.flush();
    }

    /**
     * Polls every 20 ms for up to 10 s. The assert fails the test once the deadline passes while
     * done is still false.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void notifyClientSendsInitFrameAndTakesTheMessageVersionFromAReply() throws Exception {
        // The address is set before startWork so the client connects to this test's server.
        SocketClient.serverAddress = new InetSocketAddress("127.0.0.1", server.getLocalPort());
        SocketClient.startWork();
        try (Socket s = server.accept()) {
            String init = readFrame(s, SocketBean.CODE_INIT);
            // init is the failure message, so a mismatch shows the whole JSON.
            assertTrue(init, init.contains("\"session\":\"session-1\""));

            writeFrame(s, SocketBean.CODE_GET_MSG, "{\"result\":{\"version\":42,\"sysVer\":7,\"msg\":[\"新消息\"]}}");
            // The reply is handled asynchronously, so the test waits for sysVer 7 before reading
            // the other values taken from the same reply.
            waitFor(() -> CustomApplication.getMsgSysVersion() == 7);
            assertEquals(42, CustomApplication.getMsgVersion());
            assertTrue(CustomApplication.isNewMsg());
        }
    }

    @Test
    public void framesWhoseHeadAndLengthArriveInPiecesAreReadWhole() throws Exception {
        SocketClient.serverAddress = new InetSocketAddress("127.0.0.1", server.getLocalPort());
        SocketClient.startWork();
        try (Socket s = server.accept()) {
            readFrame(s, SocketBean.CODE_INIT);
            writeFrame(s, SocketBean.CODE_GET_MSG, "{\"result\":{\"version\":43,\"sysVer\":8}}", 2, 6);
            waitFor(() -> CustomApplication.getMsgSysVersion() == 8);
            assertEquals(43, CustomApplication.getMsgVersion());
        }
        // The listener got::add collects each ResponseBean. poll gives null after 10 s, so reading
        // ts from a missing bean throws and fails the test.
        BlockingQueue<SocketBean.ResponseBean> got = new ArrayBlockingQueue<>(4);
        // PageSocket takes its address in the constructor rather than from a static field, and b-9
        // is the broadcast id its init frame must carry.
        PageSocket page = new PageSocket("127.0.0.1", server.getLocalPort(), "b-9", got::add);
        page.start();
        try (Socket s = server.accept()) {
            readFrame(s, SocketBean.CODE_PAGE_INIT);
            writeFrame(s, 0x70080001, "{\"result\":{\"ts\":5}}", 2, 6);
            assertEquals(5, got.poll(10, TimeUnit.SECONDS).ts);
        } finally {
            // Closing in finally releases the socket even when an assert fails.
            page.close();
        }
    }

    @Test
    public void pageSocketSendsBroadcastIdAndHandsPushedPageDataToItsListener() throws Exception {
        BlockingQueue<SocketBean.ResponseBean> got = new ArrayBlockingQueue<>(4);
        PageSocket page = new PageSocket("127.0.0.1", server.getLocalPort(), "b-9", got::add);
        page.start();
        try (Socket s = server.accept()) {
            String init = readFrame(s, SocketBean.CODE_PAGE_INIT);
            assertTrue(init, init.contains("\"session\":\"session-1\""));
            assertTrue(init, init.contains("\"broadcastId\":\"b-9\""));

            // two frames back to back; the length field counts the UTF-8 bytes of the content
            writeFrame(s, 0x70080001, "{\"result\":{\"ts\":5,\"msg\":[\"广播\"]}}");
            // A second frame, even one with reqNo CODE_PAGE_INIT, is also handed to the listener,
            // after the first.
            writeFrame(s, SocketBean.CODE_PAGE_INIT, "{\"result\":{\"ts\":6}}");
            SocketBean.ResponseBean first = got.poll(10, TimeUnit.SECONDS);
            assertEquals(5, first.ts);
            // msg is a list parsed from the JSON array.
            assertEquals("广播", first.msg.get(0));
            assertEquals(6, got.poll(10, TimeUnit.SECONDS).ts);
        } finally {
            page.close();
        }
    }
}
