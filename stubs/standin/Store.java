/*
 * Data of the backend stand-in (see Backend): the seed file's content, and what callers add at run
 * time. Guarded by synchronizing on the instance.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Store {
    // error codes the app knows (api-scheme.md) and the stand-in's own
    static final int SESSION_GONE = 65537, REGISTERED = 65545, NOT_REGISTERED = 1048592, COMMENT_GONE = 196610;
    static final int WRONG_PASSWORD = 65538, WRONG_CODE = 65539, BAD_TOKEN = 65540, BAD_REQUEST = 65541,
            NOT_ALLOWED = 65542, NOT_FOUND = 65543;

    // ---- from the seed file
    VersionInfo version = new VersionInfo();
    int pageVersion = 1, heartbeat = 30, cooldown = 10;
    double nearbyKm = 20;
    String mapStyle, goodsTips;
    List<Account> accounts = new ArrayList<>();
    List<JsonObject> lenses = new ArrayList<>(), nodes = new ArrayList<>(), medals = new ArrayList<>(),
            goods = new ArrayList<>(), messages = new ArrayList<>();
    Map<String, JsonObject> pages = new HashMap<>(), details = new HashMap<>();
    Map<String, Check> checks = new HashMap<>();
    Map<String, Broadcast> broadcasts = new HashMap<>();
    List<Target> targets = new ArrayList<>();
    JsonArray helpFields = new JsonArray(), helpPosts = new JsonArray();

    static final class VersionInfo {
        int latest = 1, minimum = 1;
        String msg = "", apk = "wonderlens.apk";
    }

    static final class Account {
        int userId;
        String wid, mobileNumber, password, nickname, logo, gender, email, thirdpartyToken;
        boolean lead;
        Set<Integer> lenses = new LinkedHashSet<>();
        int equipped;
        transient String session, token, pwdKey, pushId;
        transient int[] push = {1, 1};
        transient List<Integer> history = new ArrayList<>();
        transient Map<String, String> data = new HashMap<>();
    }

    /** A check end point: the answer it wants, its messages, the items it gives. */
    static final class Check {
        JsonElement answer;
        String accept = "", reject = "", result;
        JsonArray items;
        boolean once;
        long until;
        /** The content each user who passed gave (null when the check took none). */
        transient Map<Integer, JsonElement> done = new HashMap<>();
    }

    static final class Broadcast {
        String docId;
        List<String> msg = new ArrayList<>();
    }

    /** A picture the scan recognizes, with the lens and node it gives (and other nodes it shows). */
    static final class Target {
        String image;
        int lensId, nodeId;
        List<Integer> otherNodeIds = new ArrayList<>();
        JsonObject effect;
        transient long hash;
    }

    // ---- run time
    static final class Code {
        String phone, purpose, code;
        long until;
    }

    static final class Msg {
        long version;
        int userId; // 0: a system message for everyone
        JsonObject body;
    }

    static final class Comment {
        String id, docId, content;
        int userId;
        long ts;
        Comment parent;
        int reports;
        final Set<Integer> favors = new HashSet<>();
        final List<Comment> replies = new ArrayList<>();
    }

    static final class Order {
        String orderNo, code;
        int userId, num;
        JsonObject ticket;
        double payable;
        boolean paid;
    }

    transient Map<String, Code> codes = new HashMap<>(), validations = new HashMap<>();
    transient List<Msg> msgs = new ArrayList<>();
    transient long msgCounter;
    transient Map<String, List<Comment>> comments = new HashMap<>();
    transient List<Order> orders = new ArrayList<>();
    transient Set<String> slots = new HashSet<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient Map<Integer, Integer> scans = new HashMap<>();
    transient int nextId = 1000;
    transient JsonArray helpUsers = new JsonArray(), helpTickets = new JsonArray();
    transient Map<String, byte[]> helpFiles = new HashMap<>();
    /** The seed file's directory, or the default seed's when the seed's pictures are not beside it; /files/ serves from it. */
    transient Path dir;

    static Store load(Path seed) throws IOException {
        Store s;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = Backend.GSON.fromJson(in, Store.class);
        }
        s.dir = seed.toAbsolutePath().getParent();
        if (!Files.isDirectory(s.dir.resolve("targets"))) {
            s.dir = Paths.get("stubs/standin").toAbsolutePath();   // a copy of the seed elsewhere: the seed's own pictures
        }
        for (Account a : s.accounts) s.nextId = Math.max(s.nextId, a.userId + 1);
        for (JsonObject m : s.messages) s.addMessage(0, m.deepCopy());
        for (Target t : s.targets) {
            Path image = s.dir.resolve(t.image);
            t.hash = Content.hash(ImageIO.read(image.toFile()));
        }
        return s;
    }

    int newId() {
        return nextId++;
    }

    Account bySession(String session) {
        if (session == null || session.isEmpty()) return null;
        for (Account a : accounts) if (session.equals(a.session)) return a;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts) if (phone != null && phone.equals(a.mobileNumber)) return a;
        return null;
    }

    Account byToken(String token) {
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    Account byThirdParty(String token) {
        for (Account a : accounts) if (token.equals(a.thirdpartyToken)) return a;
        return null;
    }

    Account byId(int userId) {
        for (Account a : accounts) if (a.userId == userId) return a;
        return null;
    }

    static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (o.has("id") && o.get("id").getAsInt() == id) return o;
        return null;
    }

    /** A slot name for an upload; only issued slots take a PUT. */
    String slot() {
        String key = Backend.hex(24);
        slots.add(key);
        return key;
    }

    /**
     * Stores a message (userId 0: for everyone) under the next version; a user gets a push, and the
     * message carries the tips the app's new-message banner shows.
     */
    void addMessage(int userId, JsonObject body) {
        Msg m = new Msg();
        m.version = ++msgCounter;
        m.userId = userId;
        if (!body.has("ts")) body.addProperty("ts", Backend.now());
        m.body = body;
        if (userId != 0 && !body.has("tips")) {
            JsonObject tips = new JsonObject();
            for (String k : new String[]{"title", "content", "icon"}) if (body.has(k)) tips.add(k, body.get(k));
            body.add("tips", tips);
        }
        msgs.add(m);
        if (userId != 0 && Backend.sockets != null) Backend.sockets.newMessage(userId);
    }

    long msgVersion(Account a, boolean system) {
        long v = 0;
        for (Msg m : msgs) if (system ? m.userId == 0 : m.userId == a.userId) v = Math.max(v, m.version);
        return v;
    }

    /** SocketBean.ResponseBean: the versions, and the messages newer than the caller's. */
    Map<String, Object> msgState(Account a, long version, long sysVer, boolean withMessages) {
        long v = msgVersion(a, false), sv = msgVersion(a, true);
        List<JsonObject> list = new ArrayList<>();
        for (Msg m : msgs) {
            if ((m.userId == a.userId && m.version > version) || (m.userId == 0 && m.version > sysVer)) list.add(m.body); // oldest first: the app's banner shows the last
        }
        return Backend.map("version", v, "sysVer", sv, "heartbeat", heartbeat, "newMsg", list.isEmpty() ? 0 : 1,
                "msgs", withMessages ? list : null, "ts", Backend.now());
    }

    /** bean.User of an account, for itself. */
    Map<String, Object> user(Account a) {
        int scanned = a.history.size();
        return Backend.map("session", a.session, "token", a.token, "wid", a.wid, "userId", a.userId,
                "nickname", a.nickname, "logo", a.logo, "gender", a.gender, "mobileNumber", a.mobileNumber,
                "email", a.email, "hasPasswd", a.password == null ? 0 : 1, "lead", a.lead,
                "currentExp", scanned, "currentLev", 1 + scanned / 5, "growthValue", String.valueOf(scanned * 10),
                "thirdpartyToken", a.thirdpartyToken);
    }

    /** bean.User as others see it (comments). */
    Map<String, Object> publicUser(int userId) {
        Account a = byId(userId);
        return a == null ? Backend.map("userId", userId) : Backend.map("userId", a.userId, "wid", a.wid, "nickname", a.nickname, "logo", a.logo, "gender", a.gender);
    }
}
