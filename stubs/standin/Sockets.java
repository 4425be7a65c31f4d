/*
 * Backend stand-in (see Backend): the three TCP protocols on 127.0.0.1.
 * - scan (SCAN_PORT): one request per connection, little-endian as bean.ScanData writes it (104-byte
 *   header, 32-byte session, zlib JPEG); the answer as GameResponseBean reads it (short magic,
 *   short result 213/610, int JSON length, int version, JSON), padded to 128 bytes.
 * - notify (NOTIFY_PORT) and page broadcast (BROADCAST_PORT): frames as bean.SocketBean and
 *   socket.SocketClient/PageSocket write them, big-endian: int head, int length, int magic,
 *   int reqNo, short reqVersion, int reqId, short compress, then UTF-8 JSON; answers carry a
 *   bean.Result of SocketBean.ResponseBean.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Store.Account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

/**
 * Runs three loopback TCP servers, each accepting on a daemon thread and serving every connection
 * on another. A scan connection reads one little-endian 136-byte header, takes the compressed
 * length at offset 24 and the trimmed session from bytes 104 to 135, and inflates the picture. It
 * asks Content.scan under the store lock and writes one answer of at least 128 bytes: 213 on a
 * match, 610 otherwise. The other two ports loop over big-endian JSON frames with 24-byte headers
 * until a wrong head, a negative length, a closing flag or an I/O error. INIT with a known session
 * ties a notify connection to its user for heartbeats, message fetches and newMessage pushes.
 * PAGE_INIT registers a page connection under a broadcast id, which is then sent the latest 20
 * lines on each broadcast. When its loop ends, a connection leaves both registries.
 */
final class Sockets {
    static final int HEAD = 0x3A9FDB18, MAGIC = 0x6C32A187;
    static final int INIT = 0x10001, HEART_BEAT = 0x10002, GET_MSG = 0x20001, NEW_MSG = 0x70020001;
    static final int PAGE_INIT = 0x80001, PAGE_DATA = 0x70080001;
    static final int SCAN_MATCH = 213, SCAN_NOTHING = 610;

    private final List<ServerSocket> servers = new ArrayList<>();
    private final Map<Integer, List<Conn>> notify = new HashMap<>();
    private final Map<String, List<Conn>> pages = new HashMap<>();

    interface Serve {
        void serve(Socket socket) throws IOException;
    }

    Sockets() throws IOException {
        listen(Backend.SCAN_PORT, this::scan);
        listen(Backend.NOTIFY_PORT, s -> frames(s, false));
        listen(Backend.BROADCAST_PORT, s -> frames(s, true));
    }

    private void listen(int port, Serve serve) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        daemon("standin-accept-" + port, () -> {
            while (!server.isClosed()) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                daemon("standin-tcp-" + port, () -> {
                    try (Socket s = socket) {
                        serve.serve(s);
                    } catch (IOException e) {
                        // the peer went away
                    }
                });
            }
        });
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    void close() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        synchronized (store) {
            for (List<Conn> list : notify.values()) for (Conn c : list) c.close();
            for (List<Conn> list : pages.values()) for (Conn c : list) c.close();
        }
    }

    private void scan(Socket socket) throws IOException {
        socket.setSoTimeout(15000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[136];
        in.readFully(head);
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int zipLen = b.getInt(24);
        String session = new String(head, 104, 32, StandardCharsets.ISO_8859_1).trim();
        byte[] zip = new byte[zipLen];
        in.readFully(zip);
        byte[] jpeg = new InflaterInputStream(new ByteArrayInputStream(zip)).readAllBytes();
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            picture = null; // not a picture ImageIO can read: nothing recognized
        }
        JsonObject answer;
        synchronized (store) {
            answer = Content.scan(store.bySession(session), picture);
        }
        byte[] json = answer == null ? new byte[0] : Backend.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(Math.max(128, 12 + json.length)).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) 0x242A).putShort((short) (answer == null ? SCAN_NOTHING : SCAN_MATCH))
                .putInt(json.length).putInt(store.pageVersion).put(json);
        Backend.log("scan of " + jpeg.length + " bytes -> " + (answer == null ? SCAN_NOTHING : SCAN_MATCH));
        OutputStream o = socket.getOutputStream();
        o.write(out.array());
        o.flush();
    }

    private void frames(Socket socket, boolean page) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Conn conn = new Conn(socket);
        try {
            while (true) {
                int head = in.readInt(), length = in.readInt();
                in.readInt(); // magic
                int reqNo = in.readInt();
                in.readShort(); // reqVersion
                int reqId = in.readInt();
                in.readShort(); // compress
                if (head != HEAD || length < 0) return;
                byte[] content = new byte[length];
                in.readFully(content);
                JsonElement parsed = new JsonParser().parse(new String(content, StandardCharsets.UTF_8));
                JsonObject req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                synchronized (store) {
                    Object reply = page ? pageFrame(conn, reqNo, req) : notifyFrame(conn, reqNo, req);
                    if (reply != null) conn.send(reqNo, reqId, reply);
                }
                if (conn.closing) return;
            }
        } finally {
            synchronized (store) {
                for (List<Conn> list : notify.values()) list.remove(conn);
                for (List<Conn> list : pages.values()) list.remove(conn);
            }
        }
    }

    private Object notifyFrame(Conn conn, int reqNo, JsonObject req) {
        if (reqNo == INIT) {
            Account a = store.bySession(str(req, "session"));
            if (a == null) {
                conn.closing = true;
                return map("exception", map("code", Store.SESSION_GONE, "message", "登录已失效，请重新登录"));
            }
            conn.userId = a.userId;
            notify.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(conn);
            return map("result", store.msgState(a, Long.MAX_VALUE, Long.MAX_VALUE, false));
        }
        Account a = store.byId(conn.userId);
        if (a == null || (reqNo != HEART_BEAT && reqNo != GET_MSG)) return null;
        long version = req.has("version") ? req.get("version").getAsLong() : 0;
        long sysVer = req.has("sysVer") ? req.get("sysVer").getAsLong() : 0;
        Map<String, Object> state = store.msgState(a, version, sysVer, reqNo == GET_MSG);
        return map("result", state);
    }

    private Object pageFrame(Conn conn, int reqNo, JsonObject req) {
        if (reqNo != PAGE_INIT) return null;
        String id = str(req, "broadcastId");
        if (id == null) return null;
        pages.computeIfAbsent(id, k -> new ArrayList<>()).add(conn);
        return map("result", pageState(id));
    }

    private Map<String, Object> pageState(String broadcastId) {
        Store.Broadcast b = store.broadcasts.get(broadcastId);
        List<String> msg = b == null ? new ArrayList<>() : Backend.page(b.msg, Math.max(0, b.msg.size() - 20), 20);
        return map("msg", msg, "ts", Backend.now());
    }

    /** A new message for the user: tells its notify connections, which then fetch it. */
    void newMessage(int userId) {
        Map<String, Object> state = store.msgState(store.byId(userId), Long.MAX_VALUE, Long.MAX_VALUE, false);
        state.put("newMsg", 1);
        for (Conn c : new ArrayList<>(notify.getOrDefault(userId, new ArrayList<>()))) {
            c.send(NEW_MSG, 0, map("result", state));
        }
    }

    /** A new line on the broadcasts that follow docId, sent to their listeners. */
    void broadcast(String docId, String line) {
        for (Map.Entry<String, Store.Broadcast> e : store.broadcasts.entrySet()) {
            if (!docId.equals(e.getValue().docId)) continue;
            e.getValue().msg.add(line);
            for (Conn c : new ArrayList<>(pages.getOrDefault(e.getKey(), new ArrayList<>()))) {
                c.send(PAGE_DATA, 0, map("result", pageState(e.getKey())));
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** One client connection; frames are written whole. */
    private static final class Conn {
        final Socket socket;
        int userId;
        boolean closing;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int reqNo, int reqId, Object envelope) {
            byte[] content = Backend.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(24 + content.length);
            frame.putInt(HEAD).putInt(content.length).putInt(MAGIC).putInt(reqNo).putShort((short) 1)
                    .putInt(reqId).putShort((short) 0).put(content);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
