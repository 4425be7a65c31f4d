/*
 * Backend stand-in (see Backend): the version check, lenses, nodes and the map, pages and node
 * documents, check end points, script data, medals, recommendations, push settings, share slots,
 * uploads and downloads, and the matching of scanned pictures against the seed's targets.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Backend.Reply;
import standin.Store.Account;
import standin.Store.Check;
import standin.Store.Target;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Content {
    /** Most bits of the 64-bit picture hash that may differ for a match. */
    private static final int MATCH_DISTANCE = 10;

    private Content() {
    }

    /** version/check: compares the app's version code with the seed's latest and minimum. */
    static Object version(Call c) {
        int code;
        try {
            code = Integer.parseInt(c.str("version"));
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail(Store.BAD_REQUEST, "参数错误: version");
        }
        Store.VersionInfo v = store.version;
        String stat = code < v.minimum ? "force" : code < v.latest ? "update" : "new";
        return map("stat", stat, "msg", v.msg, "url", Backend.API + "/download/" + v.apk, "pageVersion", store.pageVersion,
                "intfcHost", Backend.BASE,
                "scanAddr", map("host", Backend.SOCKET_HOST, "port", Backend.SCAN_PORT),
                "notifyAddr", map("host", Backend.SOCKET_HOST, "port", Backend.NOTIFY_PORT));
    }

    /** PUT to an issued slot stores the bytes; GET gives them back. */
    static Object upload(String key, Call c) {
        if ("PUT".equals(c.method) || "POST".equals(c.method)) {
            if (!store.slots.contains(key)) throw Fail.status(403, "no such upload slot");
            store.uploads.put(key, c.raw);
            return Reply.text("");
        }
        byte[] bytes = store.uploads.get(key);
        if (bytes == null) throw Fail.status(404, "nothing uploaded under " + key);
        return Reply.bytes(bytes, "application/octet-stream");
    }

    /** APKs and resources: a small zip naming the file and the version it stands for. */
    static Object download(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standin.txt"));
            zip.write(("stand-in file " + name + ", version " + store.version.latest + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.bytes(bytes.toByteArray(), name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip");
    }

    /** Pictures beside the seed file (targets, thumbnails). */
    static Object file(String name) {
        Path path = store.dir.resolve(name).normalize();
        if (!path.startsWith(store.dir) || !Files.isRegularFile(path)) throw Fail.status(404, "no such file " + name);
        try {
            return Reply.bytes(Files.readAllBytes(path), name.endsWith(".png") ? "image/png"
                    : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
        } catch (IOException e) {
            throw Fail.status(500, e.toString());
        }
    }

    static Object handle(String group, String op, Call c) {
        switch (group) {
            case "pages": return page(op, c);
            case "nodes": {
                JsonObject d = store.details.get(op);
                if (d == null) throw Fail.status(404, "no such node document " + op);
                d = d.deepCopy();
                for (JsonElement items : array(d, "body")) {
                    for (JsonElement item : items.getAsJsonArray()) solved(item.getAsJsonObject(), c.viewer());
                }
                return Reply.json(d);
            }
            case "check": return check(op, c);
            case "commentbox": return Comments.box(op, c.viewer());
            case "data": return data(op, c);
            case "lens": return lens(op, c);
            case "system": return system(op, c);
            case "medal": return medal(op, c);
            case "wiki":
                if (!op.equals("getList")) break;
                return map("wikiList", Backend.page(scannedNodes(c.user()), Math.max(0, c.num("from", 0) - 1), c.num("size", 10)));
            case "share":
                if (!op.equals("info")) break;
                return share(c);
            default:
                break;
        }
        throw Fail.status(404, "no such path " + c.path);
    }

    private static Object lens(String op, Call c) {
        Account a = c.user();
        switch (op) {
            case "lensSelf":
                return map("lens", a.equipped == 0 ? null : lensOf(a, a.equipped));
            case "lensList": {
                List<JsonObject> all = new ArrayList<>();
                for (int id : a.lenses) if (lensOf(a, id) != null) all.add(lensOf(a, id));
                int from = c.num("from", 0);
                List<JsonObject> page = Backend.page(all, from, c.num("size", 10));
                return map("lenses", page, "from", from, "size", page.size());
            }
            case "lensEquip": {
                int id = c.num("lensId", 0);
                if (!a.lenses.contains(id)) throw new Fail(Store.NOT_ALLOWED, "还没有获得这个镜头");
                a.equipped = id;
                return new JsonObject();
            }
            case "lensUnEquip":
                if (a.equipped == c.num("lensId", 0)) a.equipped = 0;
                return new JsonObject();
            case "historyList": {
                int from = c.num("from", 0);
                List<JsonObject> page = Backend.page(scannedNodes(a), from, c.num("size", 30));
                return map("nodes", page, "from", from, "size", page.size());
            }
            case "mapStyle":
                return map("styleUrl", store.mapStyle);
            case "nodeListByIds": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : c.array("nodeIds")) {
                    JsonObject n = Store.find(store.nodes, id.getAsInt());
                    if (n != null) list.add(n);
                }
                return map("nodes", list, "area", area(list));
            }
            case "nodeListByLocation":
                return map("nodes", near(c.dbl("lat"), c.dbl("lng")));
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    private static Object system(String op, Call c) {
        Account a = c.user();
        switch (op) {
            case "lensRecommend": {
                for (JsonObject n : near(c.dbl("lat"), c.dbl("lng"))) {
                    int lensId = n.has("lensId") ? n.get("lensId").getAsInt() : 0;
                    JsonObject lens = Store.find(store.lenses, lensId);
                    if (lens != null && !a.lenses.contains(lensId)) {
                        return map("state", true, "description", "附近的「" + s(n, "name") + "」可以扫出镜头「" + s(lens, "name") + "」");
                    }
                }
                return map("state", false, "description", "");
            }
            case "registerPushId":
                a.pushId = c.str("deviceToken");
                return new JsonObject();
            case "getPushSetting":
                return map("settings", Arrays.asList(map("type", 1, "state", a.push[0]), map("type", 2, "state", a.push[1])));
            case "updatePushSetting": {
                JsonElement setting = c.body().get("setting");
                if (setting == null || !setting.isJsonObject()) throw new Fail(Store.BAD_REQUEST, "参数错误: setting");
                int type = setting.getAsJsonObject().get("type").getAsInt();
                if (type < 1 || type > 2) throw new Fail(Store.BAD_REQUEST, "参数错误: type");
                a.push[type - 1] = setting.getAsJsonObject().get("state").getAsInt();
                return new JsonObject();
            }
            case "hotScan": {
                List<JsonObject> ranked = new ArrayList<>(store.nodes);
                ranked.sort(Comparator.comparing((JsonObject n) -> store.scans.getOrDefault(n.get("id").getAsInt(), 0)).reversed());
                List<Object> ranks = new ArrayList<>();
                for (JsonObject n : ranked) {
                    ranks.add(map("id", n.get("id").getAsInt(), "count", store.scans.getOrDefault(n.get("id").getAsInt(), 0),
                            "name", s(n, "name"), "icon", s(n, "thumbUrl"), "pageUrl", firstPage(n), "location", n.get("location")));
                }
                return map("ranks", ranks);
            }
            case "recommend": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : store.nodes) if (!a.history.contains(n.get("id").getAsInt())) list.add(n);
                return map("recommendNodes", list);
            }
            case "gameCenter": {
                // a game's node opens its detail document (NodePageActivity's pageUrl)
                List<JsonObject> games = new ArrayList<>();
                for (JsonObject n : store.nodes) games.add(game(n));
                return map("nodes", games);
            }
            case "gameIndex": {
                JsonObject n = Store.find(store.nodes, c.num("gameId", 0));
                return map("nodes", n == null ? new ArrayList<>() : Arrays.asList(game(n)));
            }
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    private static Object medal(String op, Call c) {
        Account a = c.user();
        if (op.equals("medalList")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : store.medals) list.add(medalOf(a, m));
            return map("badgeList", Backend.page(list, c.num("from", 0), c.num("size", 100)));
        } else if (op.equals("detail")) {
            JsonObject m = Store.find(store.medals, c.num("id", 0));
            if (m == null) throw new Fail(Store.NOT_FOUND, "没有这个徽章");
            return medalOf(a, m);
        }
        throw Fail.status(404, "no such path " + c.path);
    }

    /** A medal as the user stands with it: exp is the number of scans, earned at maxExp. */
    private static JsonObject medalOf(Account a, JsonObject m) {
        JsonObject copy = m.deepCopy();
        int max = m.has("maxExp") ? m.get("maxExp").getAsInt() : 1;
        copy.addProperty("currentExp", Math.min(a.history.size(), max));
        copy.addProperty("has", a.history.size() >= max ? 1 : 0);
        return copy;
    }

    private static Object share(Call c) {
        JsonObject lens = Store.find(store.lenses, c.num("lensId", 0));
        if (lens == null) throw new Fail(Store.NOT_FOUND, "没有这个镜头");
        c.user();
        String key = store.slot();
        return map("platform", Arrays.asList("vchat", "py", "qq", "weibo", "mp"),
                "shareUrl", Backend.API + "/share/" + key, "shareDesc", s(lens, "description"),
                "shareThumb", s(lens, "thumbUrl"), "shareTitle", s(lens, "name"), "expire", Backend.now() + 3600_000L,
                "resUrl", Backend.API + "/upload/" + key, "contentType", c.str("contentType"),
                "uploadUrl", Backend.API + "/upload/" + key);
    }

    /** A page document, with the broadcast address and the latest comments filled in. */
    private static Object page(String id, Call c) {
        JsonObject p = store.pages.get(id);
        if (p == null) throw Fail.status(404, "no such page " + id);
        p = p.deepCopy();
        JsonObject footer = p.has("footer") && p.get("footer").isJsonObject() ? p.getAsJsonObject("footer") : null;
        if (footer != null && footer.has("broadcast")) {
            footer.getAsJsonObject("broadcast").addProperty("host", Backend.SOCKET_HOST);
            footer.getAsJsonObject("broadcast").addProperty("port", Backend.BROADCAST_PORT);
        }
        Account viewer = c.viewer();
        for (JsonElement frame : array(p, "body")) {
            for (JsonElement section : array(frame.getAsJsonObject(), "body")) {
                for (JsonElement item : array(section.getAsJsonObject(), "body")) {
                    JsonObject i = item.getAsJsonObject();
                    solved(i, viewer);
                    if ("comment".equals(s(i, "type")) && i.has("docId")) {
                        Map<String, Object> box = Comments.box(s(i, "docId"), viewer);
                        i.add("comments", Backend.json(box.get("comments")));
                        i.addProperty("buttonContent", "查看全部" + box.get("size") + "条评论");
                    }
                }
            }
        }
        return Reply.json(p);
    }

    /** An item whose check the viewer passed with a content comes as solved: that content, no more input. */
    private static void solved(JsonObject item, Account viewer) {
        Check k = viewer == null ? null : checkOf(item);
        JsonElement given = k == null ? null : k.done.get(viewer.userId);
        if (given != null) {
            item.addProperty("canInput", false);
            item.add("content", given);
        }
    }

    /** The check of an item's checkEndPoint, or null. */
    private static Check checkOf(JsonObject item) {
        String end = s(item, "checkEndPoint");
        return end == null ? null : store.checks.get(end.replace(Backend.BASE + "check/", ""));
    }

    /** A game is finished once the user has passed every check of its node's document (one at least). */
    static boolean finished(Account a, JsonObject node) {
        String detail = s(node, "detail");
        JsonObject d = detail == null ? null : store.details.get(detail.replace(Backend.BASE + "nodes/", ""));
        int passed = 0;
        for (JsonElement items : d == null ? new JsonArray() : array(d, "body")) {
            for (JsonElement item : items.getAsJsonArray()) {
                Check k = checkOf(item.getAsJsonObject());
                if (k != null && !k.done.containsKey(a.userId)) return false;
                if (k != null) passed++;
            }
        }
        return passed > 0;
    }

    /** A check end point: compares the user's content with the seed's answer. */
    private static Object check(String id, Call c) {
        Check k = store.checks.get(id);
        if (k == null) throw new Fail(Store.NOT_FOUND, "该内容已失效");
        Account a = c.user();
        if (k.until > 0 && Backend.now() > k.until) return map("accept", false, "expired", true, "message", "已过期");
        if (k.once && k.done.containsKey(a.userId)) return map("accept", false, "result", k.result, "message", "已经领取过了");
        JsonElement content = c.body().get("content");
        boolean ok = k.answer == null || (content != null && text(content).equals(text(k.answer)));
        if (ok) k.done.put(a.userId, content);
        return map("accept", ok, "expired", false, "result", ok ? k.result : null,
                "message", ok ? k.accept : k.reject, "itemChanged", ok ? k.items : null);
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Script storage per user: GET gives the stored text ("{}" when none), POST stores the body. */
    private static Object data(String key, Call c) {
        Account a = c.user();
        if ("GET".equals(c.method)) return Reply.text(a.data.getOrDefault(key, "{}"));
        a.data.put(key, c.text());
        return Reply.text(c.text());
    }

    /**
     * A scan: the JPEG's hash against the targets'. A match records the scan, gives the lens and
     * answers GameResponseBean's JSON (nodes, and the activity when the target's lens is the one the
     * user has equipped); no match gives null.
     */
    static JsonObject scan(Account a, BufferedImage picture) {
        if (picture == null) return null;
        long hash = hash(picture);
        Target best = null;
        int bestDistance = MATCH_DISTANCE + 1;
        for (Target t : store.targets) {
            int d = Long.bitCount(t.hash ^ hash);
            if (d < bestDistance) {
                best = t;
                bestDistance = d;
            }
        }
        if (best == null) return null;
        JsonObject node = Store.find(store.nodes, best.nodeId);
        JsonObject lens = Store.find(store.lenses, best.lensId);
        store.scans.merge(best.nodeId, 1, Integer::sum);
        if (a != null) {
            a.history.add(best.nodeId);
            if (lens != null) a.lenses.add(best.lensId);
            for (JsonObject m : store.medals) {
                if (m.has("maxExp") && m.get("maxExp").getAsInt() == a.history.size()) {
                    JsonObject msg = new JsonObject();
                    msg.addProperty("type", 1002);
                    msg.addProperty("title", "获得徽章");
                    msg.addProperty("content", "你获得了徽章「" + s(m, "name") + "」");
                    msg.addProperty("icon", s(m, "icon"));
                    msg.add("event", Backend.json(map("id", m.get("id").getAsInt(), "icon", s(m, "icon"), "name", s(m, "name"), "lev", m.has("lev") ? m.get("lev").getAsInt() : 1)));
                    store.addMessage(a.userId, msg);
                }
            }
        }
        Backend.log("scan matched node " + best.nodeId + " lens " + best.lensId + " (distance " + bestDistance + ")");
        JsonObject answer = new JsonObject();
        // effects belong to lenses: only the lens the user has equipped plays (its resources are prefetched)
        if (lens != null && a != null && a.equipped == best.lensId) {
            answer.add("activity", Backend.json(map("nodeId", best.nodeId, "effect", best.effect, "pageUrl", s(lens, "pageUrl"))));
        }
        JsonArray nodes = new JsonArray();
        if (node != null) nodes.add(node);
        for (int id : best.otherNodeIds) nodes.add(Store.find(store.nodes, id));
        answer.add("nodes", nodes);
        return answer;
    }

    /** 64-bit average hash: 8 x 8 cells of mean brightness, a bit set where a cell is brighter than the mean. */
    static long hash(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        double[] cells = new double[64];
        int[] counts = new int[64];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y * 8 / h) * 8 + x * 8 / w;
                cells[cell] += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            cells[i] /= Math.max(1, counts[i]);
            mean += cells[i] / 64;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) if (cells[i] > mean) hash |= 1L << i;
        return hash;
    }

    /** The nodes the user has scanned, the latest first, each once. */
    static List<JsonObject> scannedNodes(Account a) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = a.history.size() - 1; i >= 0; i--) ids.add(a.history.get(i));
        List<JsonObject> list = new ArrayList<>();
        for (int id : ids) if (Store.find(store.nodes, id) != null) list.add(Store.find(store.nodes, id));
        return list;
    }

    private static JsonObject lensOf(Account a, int id) {
        JsonObject lens = Store.find(store.lenses, id);
        if (lens == null) return null;
        lens = lens.deepCopy();
        lens.addProperty("equip", id == a.equipped);
        return lens;
    }

    /** Nodes within nearbyKm of a point, the nearest first. */
    private static List<JsonObject> near(double lat, double lng) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.nodes) if (n.has("location") && km(n, lat, lng) <= store.nearbyKm) list.add(n);
        list.sort(Comparator.comparingDouble(n -> km(n, lat, lng)));
        return list;
    }

    private static double km(JsonObject node, double lat, double lng) {
        JsonObject l = node.getAsJsonObject("location");
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(l.get("lat").getAsDouble());
        double dLa = la2 - la1, dLn = Math.toRadians(l.get("lng").getAsDouble() - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLn / 2) * Math.sin(dLn / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static Object area(List<JsonObject> nodes) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (JsonObject n : nodes) {
            if (!n.has("location")) continue;
            double lat = n.getAsJsonObject("location").get("lat").getAsDouble(), lng = n.getAsJsonObject("location").get("lng").getAsDouble();
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng);
            maxLng = Math.max(maxLng, lng);
        }
        return minLat > maxLat ? null : map("minLat", minLat, "minLng", minLng, "maxLat", maxLat, "maxLng", maxLng);
    }

    /** A node as the game center lists it: pageUrl is its detail document. */
    private static JsonObject game(JsonObject node) {
        JsonObject g = node.deepCopy();
        if (node.has("detail")) g.addProperty("pageUrl", s(node, "detail"));
        return g;
    }

    private static String firstPage(JsonObject node) {
        JsonArray urls = node == null ? new JsonArray() : array(node, "pageUrls");
        return urls.size() > 0 ? urls.get(0).getAsString() : node == null ? null : s(node, "pageUrl");
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
