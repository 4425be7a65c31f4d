/*
 * Keeps one TCP connection that streams data for a single page id, on its own thread. start() runs
 * run(), which connects, sends a page-init request with the session and pageId, then calls
 * pollEvents() until running is cleared. onReadable() rebuilds length-prefixed packets across
 * partial reads in headerBuffer, lengthBuffer and readBuffer. readPacket() parses the JSON body,
 * and dispatchMessage() passes page replies to the listener and to EventBus. Every read, framing
 * or write failure ends in disconnect(), which clears running; there is no reconnect.
 */
package cn.hz.ycqy.wonderlens.socket;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.model.ResponseHolder;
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

public class PageSocket implements Runnable {

    // default 10 seconds
    private static int connectTimeout = 10000;

    // default 10 seconds
    private static int soTimeout = 10000;
    /**
     * Built from host and port on the first connect() and reused afterwards, so later changes to
     * host or port are not picked up by this instance.
     */
    public InetSocketAddress serverAddress;



    private PageListener listener;
    private Selector selector = null;
    private SocketChannel channel = null;

    /**
     * Null while the 8 bytes of head and length are still arriving, then sized to 24 plus the body
     * length for the packet being assembled.
     */
    private ByteBuffer readBuffer;
    ByteBuffer headerBuffer = ByteBuffer.allocate(4);
    ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
    int heartbeatInterval = 60;

    public int port;
    public String host;
    public String pageId;

    private boolean running;

    public PageSocket(String host,int port,String pageId,PageListener listener){
        this.host = host;
        this.port = port;
        this.pageId = pageId;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    public boolean isRunning(){
        return running;
    }

    @Override
    public void run() {
        LogUtil.logError("NIO run");
        running = true;
        // If connecting fails, connect() has already called disconnect(), which cleared running,
        // so the loop below is skipped.
        connect();

        while (running) {
            pollEvents();
        }

        disconnect(null);
    }

    private void connect() {
        LogUtil.logErrorWithTag("tag", "connect");
        // a packet cut off by an earlier close is dropped; this connection starts a new one
        readBuffer = null;
        headerBuffer.clear();
        lengthBuffer.clear();
        try {
            selector = Selector.open();
            channel = SocketChannel.open();
            if(serverAddress == null){
                serverAddress = new InetSocketAddress(host,port);
            }
            channel.socket().connect(serverAddress, connectTimeout);
            channel.socket().setSoTimeout(soTimeout);
            // register() rejects a channel in blocking mode, so the switch has to come first.
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ);
            if (channel.isConnected()) {
                send(SocketBean.buildPageSocketInit(CustomApplication.getSession(),pageId));
            } else {
                LogUtil.logErrorWithTag("tag", "socket isConnected false");
                disconnect(null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            disconnect(null);
        }
    }


    /**
     * Clears running and closes the given key's channel, this channel and the selector. The fields
     * are nulled, so a repeated call only logs. Close errors are printed and swallowed.
     */
    private void disconnect(SelectionKey key) {
        LogUtil.logError("page socket close");
        running = false;
        try {

            if (key != null) {
                key.cancel();
                key.channel().close();
            }
            if (channel != null) {
                channel.socket().close();
                channel.close();
                channel = null;
            }
            if (selector != null) {
                selector.close();
                selector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Can be called from another thread: clearing running and closing the selector wakes a blocked
     * select(), so the reader thread leaves its loops.
     */
    public void close(){
        disconnect(null);
    }

    /**
     * Blocks in select() until the channel is readable and handles each ready key. A return of 0
     * goes back to run(), which re-checks running. Any exception, including one from a closed
     * selector, disconnects and also closes the channel of the key being handled.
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
     * Keeps partial progress in the three buffers between calls. Example: a length of 100
     * allocates a 124-byte readBuffer. Its first 8 bytes are copied from the head and length
     * already read, and the channel fills the other 116, possibly over several calls.
     */
    private final void onReadable(SelectionKey key) throws IOException{
        if (!key.isReadable()) return;
        SocketChannel channel = (SocketChannel) key.channel();
        if (readBuffer == null) {
            // The head and the length may each arrive over several reads; what was read stays in
            // their buffers until the next call.
            if (headerBuffer.hasRemaining()) {
                if (channel.read(headerBuffer) < 0) {
                    close();
                    return;
                }
                if (headerBuffer.hasRemaining()) {
                    return;
                }
                // every packet starts with this fixed head value
                if (headerBuffer.getInt(0) != SocketBean.HEAD) {
                    close();
                    return;
                }
            }
            if (channel.read(lengthBuffer) < 0) {
                close();
                return;
            }
            if (lengthBuffer.hasRemaining()) {
                return;
            }
            int len = lengthBuffer.getInt(0);
            // A negative length is rejected, and so is one that would overflow int once the 24
            // header bytes are added.
            if (len < 0 || len > Integer.MAX_VALUE - 24) {
                close();
                return;
            }
            // 24-byte header followed by the content
            readBuffer = ByteBuffer.allocateDirect(len + 24);
            readBuffer.putInt(headerBuffer.getInt(0));
            readBuffer.putInt(len);
            headerBuffer.clear();
            lengthBuffer.clear();
        }
        if (channel.read(readBuffer) < 0) {
            close();
            return;
        }
        if (!readBuffer.hasRemaining()) {
            readPacket();
            // Recursing handles a following packet whose bytes arrived in the same readiness
            // event. It stops as soon as a read leaves a buffer unfilled.
            onReadable(key);
        }
    }



    /**
     * Requires a full readBuffer. The fields are read big-endian in the order send() writes them.
     * The body is decoded with the default charset and parsed by Gson into a Result wrapping a
     * ResponseBean. readBuffer is then reset, so the next onReadable() starts a new packet.
     */
    private void readPacket() {
        readBuffer.flip();
        SocketBean bean = new SocketBean();
        bean.head = readBuffer.getInt();
        bean.length = readBuffer.getInt();
        bean.magic = readBuffer.getInt();
        bean.reqNo = readBuffer.getInt();
        bean.reqVersion = readBuffer.getShort();
        bean.reqId = readBuffer.getInt();
        bean.compress = readBuffer.getShort();
        byte[] data = new byte[bean.length];
        readBuffer.get(data);
        bean.content = new String(data);
        LogUtil.logError("receive content:"+bean.content);

        Result<SocketBean.ResponseBean> result = new Gson().fromJson(bean.content, new TypeToken<Result<SocketBean.ResponseBean>>() {
        }.getType());
        bean.responseBean = result.result;
        dispatchMessage(bean);

        readBuffer = null;
    }

    /**
     * Page-init and new-page-data packets are handled the same way: they go to the optional
     * listener and are posted as a ResponseHolder. All other types are dropped.
     */
    private void dispatchMessage(SocketBean bean) {
        LogUtil.logErrorWithTag("tag", "onRecieveMessage,bean=" + new Gson().toJson(bean));
        if (bean.isPageInit()) {
            if(listener != null)listener.onPageData(bean.responseBean);
            EventBus.getDefault().post(new ResponseHolder(bean.responseBean));
        }else if(bean.newPageData()){
            if(listener != null)listener.onPageData(bean.responseBean);
            EventBus.getDefault().post(new ResponseHolder(bean.responseBean));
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
     * Expects the buffer as send() left it, with position at the end. Example: 40 content bytes
     * give a limit of 64; flip() makes those 64 bytes readable from 0. True is returned only if
     * one non-blocking write takes all 64. A short write returns false and leaves the rest unsent.
     */
    public final boolean write(ByteBuffer out) {
        try {
            if (channel != null && channel.isConnected()) {
                int len = out.limit();
                out.flip();
                if (channel.write(out) == len) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect(null);
        }
        return false;
    }

    public interface PageListener {
        void onPageData(SocketBean.ResponseBean bean);
    }
}
