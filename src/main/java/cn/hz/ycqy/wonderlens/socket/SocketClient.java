/*
 * Keeps one long-lived notification connection as a process-wide singleton, with a reader thread
 * and a heartbeat thread. run() calls connect() while idle and pollEvents() while connected.
 * connect() sends an init request carrying the session, and the init reply sets the heartbeat
 * period. Packets are rebuilt in onReadable(), parsed in readPacket() and acted on in
 * dispatchMessage(). Failures go through disconnect(), which returns to idle and waits
 * reconnectDelay. stopWork(), a bad packet head or running out of attempts ends the loop.
 */
package cn.hz.ycqy.wonderlens.socket;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.model.SocketHolder;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class SocketClient implements Runnable {

    static SocketClient instance;
    // default 10 seconds
    private static int connectTimeout = 10000;

    // default 10 seconds
    private static int soTimeout = 10000;

    // default 10 seconds
    private static int reconnectDelay = 10000;
    /**
     * Resolved once from CustomApplication.getNotifyAddress() and shared by every later
     * connection.
     */
    public static InetSocketAddress serverAddress;

    public static int connectedCode = 1000;
    public static int failedCode = 1001;

    private StatusListener listener;
    private Selector selector = null;
    private SocketChannel channel = null;
    /**
     * Attempts left in this run(). Each connect() call uses one, whether it succeeds or not, and
     * only the start of run() resets the count to 5.
     */
    private int retryCount = 5;
    private final byte STATE_IDLE = 1;
    private final byte STATE_CONNECTED = 2;
    private byte state = STATE_IDLE;

    private ByteBuffer packetBuffer;
    ByteBuffer headerBuffer = ByteBuffer.allocate(4);
    ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
    int heartbeatInterval = 60;

    Thread heartbeatThread;

    /**
     * volatile because stopWork() callers and the heartbeat thread read or write it while the
     * reader thread loops on it.
     */
    private volatile boolean running = true;

    private SocketClient() {
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    /**
     * Starts a reader thread when there is no instance or the current one has stopped. In the
     * second case getInstance() returns that same object, and run() resets running and retryCount
     * on it.
     */
    public static void startWork() {
        LogUtil.logError("NIO startWork");
        if (instance == null || !instance.running) {
            instance = getInstance();
            new Thread(instance).start();
        }
    }

    /**
     * Only clears the flag and the static reference. A reader thread blocked in select() notices
     * only after its next readable event; it then closes the connection and interrupts the
     * heartbeat thread itself.
     */
    public static void stopWork() {
        LogUtil.logError("NIO stopWork");
        if (instance != null) {
            instance.running = false;
            instance = null;
        }
    }

    @Override
    public void run() {
        LogUtil.logError("NIO run");
        running = true;
        retryCount = 5;
        // Example: against a server that never accepts, five connect() calls each fail and pause
        // 10 s. The sixth idle pass finds retryCount at 0 and ends the loop.
        while (running) {
            switch (state) {
                case STATE_IDLE:
                    if (retryCount <= 0) {
                        running = false;
                    }else{
                        connect();
                    }
                    break;
                case STATE_CONNECTED:
                    pollEvents();
                    break;
            }
        }

        disconnect(null);
        stopHeartbeat();
    }

    private void connect() {
        LogUtil.logErrorWithTag("tag", "connect");
        try {
            // Taken before any I/O, so an attempt that throws still uses up a retry.
            retryCount--;
            selector = Selector.open();
            channel = SocketChannel.open();
            if(serverAddress == null){
                serverAddress = CustomApplication.getNotifyAddress();
            }
            channel.socket().connect(serverAddress, connectTimeout);
            channel.socket().setSoTimeout(soTimeout);
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ);
            if (channel.isConnected()) {
                // Must be set before send(), because write() refuses to send in any other state.
                state = STATE_CONNECTED;
                if (listener != null) {
                    listener.onStatus(connectedCode);
                }
                // send init
                String session = CustomApplication.getSession();
                send(SocketBean.buildInit(session));
            } else {
                LogUtil.logErrorWithTag("tag", "socket isConnected false");
                if (listener != null) {
                    listener.onStatus(failedCode);
                }
                // reconnectDelay / 1000 gives 10 with the default, the same number of seconds
                // disconnect() then pauses.
                StringBuffer sb = new StringBuffer();
                sb.append("服务器连接失败");
                sb.append(reconnectDelay / 1000);
                sb.append("秒后再尝试连接");
                if (listener != null) listener.onMessage(sb.toString());
                disconnect(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuffer sb = new StringBuffer();
            sb.append("连接出错");
            sb.append(reconnectDelay / 1000);
            sb.append("秒后再尝试连接");
            if (listener != null) listener.onMessage(sb.toString());
            disconnect(null);
        }
    }

    /**
     * Waits on this object's monitor for the full delay, because stopWork() does not notify it; a
     * cleared running flag is seen only after the wait.
     */
    private synchronized void pause(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the reader thread after every failure. It drops any partial packet and closes the
     * channel, the selector and the failing key. It then returns to STATE_IDLE and blocks for
     * reconnectDelay ms, so the next connect() comes at least 10 s later. Close errors only
     * produce a listener notice.
     */
    private void disconnect(SelectionKey key) {
        // a packet cut off by the disconnect is dropped; the next connection starts a new one
        packetBuffer = null;
        headerBuffer.clear();
        lengthBuffer.clear();
        try {
            if (channel != null) {
                channel.socket().close();
                channel.close();
                channel = null;
            }
            if (selector != null) {
                selector.close();
                selector = null;
            }
            if (key != null) {
                key.cancel();
                key.channel().close();
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("连接断开");
            sb.append(reconnectDelay / 1000);
            sb.append("秒后再尝试连接");
            if (listener != null)
                listener.onMessage(sb.toString());
        }
        state = STATE_IDLE;

        pause(reconnectDelay);

    }


    /**
     * A zero return from select(), or running turning false, returns to run(), which calls this
     * again while still CONNECTED. Any exception, including one from select() on a selector closed
     * by write(), disconnects with the key being handled.
     */
    private void pollEvents() {
        SelectionKey key = null;
        try {
            while (running && selector.select() > 0) {
                Set<SelectionKey> keys = selector.selectedKeys();
                LogUtil.logErrorWithTag("log", "keys.size=" + keys.size());
                Iterator<SelectionKey> it = keys.iterator();
                while (it.hasNext()) {
                    key = it.next();
                    onReadable(key);
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect(key);
        }
    }

    /**
     * End of stream is thrown as IOException, so pollEvents() disconnects and run() reconnects. A
     * wrong head or out-of-range length calls stopWork() and ends the client. Example: a length of
     * 200 allocates 224 bytes, and the channel supplies the last 216.
     */
    private final void onReadable(SelectionKey key) throws IOException{
        if (!key.isReadable()) return;
        SocketChannel channel = (SocketChannel) key.channel();
        if (packetBuffer == null) {
            // The head and the length may each arrive over several reads; what was read stays in
            // their buffers until the next call.
            if (headerBuffer.hasRemaining()) {
                if (channel.read(headerBuffer) < 0) {
                    throw new IOException("connection closed");
                }
                if (headerBuffer.hasRemaining()) {
                    return;
                }
                // every packet starts with this fixed head value
                if (headerBuffer.getInt(0) != SocketBean.HEAD) {
                    stopWork();
                    return;
                }
            }
            if (channel.read(lengthBuffer) < 0) {
                throw new IOException("connection closed");
            }
            if (lengthBuffer.hasRemaining()) {
                return;
            }
            int len = lengthBuffer.getInt(0);
            if (len < 0 || len > Integer.MAX_VALUE - 24) {
                stopWork();
                return;
            }
            // 24-byte header followed by the content
            packetBuffer = ByteBuffer.allocateDirect(len + 24);
            packetBuffer.putInt(headerBuffer.getInt(0));
            packetBuffer.putInt(len);
            headerBuffer.clear();
            lengthBuffer.clear();
        }
        if (channel.read(packetBuffer) < 0) {
            throw new IOException("connection closed");
        }
        if (!packetBuffer.hasRemaining()) {
            readPacket();
            onReadable(key);
        }
    }

    /**
     * Requires a full packetBuffer. The fields are read big-endian in send()'s order, and the body
     * is decoded with the default charset and parsed by Gson. Nulling the buffer afterwards makes
     * the next read start a new packet.
     */
    private void readPacket() {
        packetBuffer.flip();
        SocketBean bean = new SocketBean();
        bean.head = packetBuffer.getInt();
        bean.length = packetBuffer.getInt();
        bean.magic = packetBuffer.getInt();
        bean.reqNo = packetBuffer.getInt();
        bean.reqVersion = packetBuffer.getShort();
        bean.reqId = packetBuffer.getInt();
        bean.compress = packetBuffer.getShort();
        byte[] data = new byte[bean.length];
        packetBuffer.get(data);
        bean.content = new String(data);

        Result<SocketBean.ResponseBean> result = new Gson().fromJson(bean.content, new TypeToken<Result<SocketBean.ResponseBean>>() {
        }.getType());
        bean.responseBean = result.result;
        dispatchMessage(bean);

        packetBuffer = null;
    }

    /**
     * Checks types in this order. An init reply sets heartbeatInterval in seconds and restarts the
     * heartbeat. A heartbeat reply with newMsg 1, or a new-message push, requests messages. The
     * get-message reply stores the new-message flag, version and sysVer and posts a SocketHolder.
     * A system push does the same without the versions. Any other type is ignored.
     */
    private void dispatchMessage(SocketBean bean) {
        LogUtil.logErrorWithTag("tag", "onRecieveMessage,bean=" + new Gson().toJson(bean));
        if (bean.isInit()) {
            heartbeatInterval = bean.responseBean.heartbeat;
            startHeartbeat();
        }else if(bean.isHeartBeat()){
            if(bean.responseBean.newMsg == 1){
                send(SocketBean.buildGetMessage());
            }
        }else if(bean.isNewMsg()){
            LogUtil.logErrorWithTag("log","onRecieveMessage:isNewMsg ");
            send(SocketBean.buildGetMessage());
        }else if(bean.isGetMsg()){
            CustomApplication.setNewMsg(true);
            CustomApplication.setMsgVersion(bean.responseBean.version);
            CustomApplication.setMsgSysVersion(bean.responseBean.sysVer);
            EventBus.getDefault().post(new SocketHolder(bean));
        }else if(bean.isSystemPush()){
            CustomApplication.setNewMsg(true);
            EventBus.getDefault().post(new SocketHolder(bean));
        }
    }

    /**
     * Interrupting the previous worker first means a repeated init reply leaves only one heartbeat
     * thread sending.
     */
    private void startHeartbeat() {
        stopHeartbeat();
        heartbeatThread = new Thread(new HeartbeatWorker());
        heartbeatThread.start();
    }

    private void stopHeartbeat() {
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
    }

    public boolean send(SocketBean bean) {

        LogUtil.logErrorWithTag("log", "write " + new Gson().toJson(bean));
        int capacity = bean.content.getBytes().length;
        ByteBuffer out = ByteBuffer.allocateDirect(24 + capacity);
        out.putInt(bean.head);
        out.putInt(bean.length);
        out.putInt(bean.magic);
        out.putInt(bean.reqNo);
        out.putShort(bean.reqVersion);
        out.putInt(bean.reqId);
        out.putShort(bean.compress);
        out.put(bean.content.getBytes());

        return write(out);
    }

    /**
     * Sleeps heartbeatInterval seconds between heartbeats; an init value of 30 gives 30000 ms
     * sleeps. An interrupt from stopHeartbeat() ends it, even one that arrives during a send,
     * because the next sleep then throws.
     */
    class HeartbeatWorker implements Runnable {
        @Override
        public void run() {
            LogUtil.logErrorWithTag("tag", "HeartBeartWorker startSetting");
            while (running) {
                try {
                    Thread.sleep(heartbeatInterval * 1000);
                    // Re-checked after sleeping, so no heartbeat goes out once running is cleared.
                    if (running)
                        send(SocketBean.buildHeartBeat());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Sends only while CONNECTED. limit() is the full packet size, e.g. 24 + 50 = 74 for 50
     * content bytes. flip() rewinds the buffer, and true needs one non-blocking write to take all
     * 74.
     */
    public final boolean write(ByteBuffer out) {
        try {
            if (state == STATE_CONNECTED && channel != null && channel.isConnected()) {
                int len = out.limit();
                out.flip();
                if (channel.write(out) == len) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // This may run on the heartbeat thread, and only the selector is closed here. That
            // wakes the reader's select(); its next select() then throws into pollEvents(), which
            // disconnects and reconnects.
            closeSelector();
        }
        return false;
    }

    /**
     * Copying the field first means a concurrent disconnect() that nulls selector cannot cause a
     * NullPointerException between the check and close().
     */
    private void closeSelector() {
        Selector current = selector;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Optional, since every call site checks for null. onMessage receives the retry notices, and
     * onStatus receives connectedCode or failedCode.
     */
    public interface StatusListener {
        void onMessage(String msg);

        void onStatus(int code);
    }
}
