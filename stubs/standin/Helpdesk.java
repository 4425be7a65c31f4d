/*
 * Backend stand-in (see Backend): the helpdesk at https://helpdesk.example/apiv2/ — users by e-mail,
 * ticket fields and posts from the seed, attachments, tickets with their comments. Plain JSON, no
 * bean.Result envelope.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Backend.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers helpdesk HTTP calls from the store's in-memory lists by testing method and path in turn.
 * Posting a user finds or creates one by e-mail, and e-mail is required. Posting a ticket requires
 * a title, creates its requester the same way, and stores one public first comment that takes any
 * uploaded files whose key starts with a listed token. Uploads are kept under token/filename and
 * served back as raw bytes. Ticket lists by requester drop the comments, which are fetched per
 * ticket id; unmatched paths and ids give 404.
 */
final class Helpdesk {
    private static final Pattern USER_TICKETS = Pattern.compile("/apiv2/users/(\\d+)/tickets\\.json");
    private static final Pattern TICKET_COMMENTS = Pattern.compile("/apiv2/tickets/(\\d+)/comments\\.json");
    private static final String FILES = "/apiv2/attachments/";

    private Helpdesk() {
    }

    static Object handle(Call c) {
        String p = c.path;
        boolean post = "POST".equals(c.method);
        Matcher m;
        if (post && p.equals("/apiv2/users.json")) {
            JsonObject user = c.body().has("user") ? c.body().getAsJsonObject("user") : new JsonObject();
            return Reply.json(map("user", user(Content.s(user, "email"))));
        } else if (!post && p.equals("/apiv2/ticket_fields.json")) {
            return Reply.json(map("ticket_fields", store.helpFields));
        } else if (!post && p.equals("/apiv2/posts.json")) {
            return Reply.json(map("posts", store.helpPosts));
        } else if (post && p.equals("/apiv2/attachments.json")) {
            String name = c.query.getOrDefault("filename", "file");
            String token = Backend.hex(20);
            store.helpFiles.put(token + "/" + name, c.raw);
            return Reply.json(map("attachment", attachment(token, name)));
        } else if (!post && p.startsWith(FILES)) {
            byte[] bytes = store.helpFiles.get(p.substring(FILES.length()));
            if (bytes == null) throw Fail.status(404, "no such attachment");
            return Reply.bytes(bytes, "application/octet-stream");
        } else if (post && p.equals("/apiv2/tickets.json")) {
            return Reply.json(map("ticket", newTicket(c.body().has("ticket") ? c.body().getAsJsonObject("ticket") : new JsonObject())));
        } else if (!post && (m = USER_TICKETS.matcher(p)).matches()) {
            JsonArray tickets = new JsonArray();
            for (JsonElement t : store.helpTickets) {
                if (t.getAsJsonObject().get("requester_id").getAsInt() == Integer.parseInt(m.group(1))) tickets.add(ticketView(t.getAsJsonObject()));
            }
            return Reply.json(map("tickets", tickets));
        } else if (!post && (m = TICKET_COMMENTS.matcher(p)).matches()) {
            for (JsonElement t : store.helpTickets) {
                if (t.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(m.group(1))) {
                    return Reply.json(map("comments", t.getAsJsonObject().get("comments")));
                }
            }
            throw Fail.status(404, "no such ticket");
        }
        throw Fail.status(404, "no such path " + p);
    }

    /** The user with this e-mail; made on first use. */
    private static JsonObject user(String email) {
        if (email == null) throw Fail.status(422, "email missing");
        for (JsonElement u : store.helpUsers) {
            if (email.equals(Content.s(u.getAsJsonObject(), "email"))) return u.getAsJsonObject();
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", store.newId());
        u.addProperty("name", email.substring(0, Math.max(0, email.indexOf('@'))));
        u.addProperty("email", email);
        store.helpUsers.add(u);
        return u;
    }

    private static JsonObject attachment(String token, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("token", token);
        a.addProperty("content_url", Backend.HELPDESK + FILES + token + "/" + name);
        return a;
    }

    private static JsonObject newTicket(JsonObject in) {
        if (Content.s(in, "title") == null) throw Fail.status(422, "title missing");
        JsonObject requester = user(Content.s(in, "requester"));
        JsonObject first = in.has("comment") ? in.getAsJsonObject("comment") : new JsonObject();
        String now = Instant.ofEpochMilli(Backend.now()).toString();
        JsonObject comment = new JsonObject();
        comment.addProperty("id", store.newId());
        comment.addProperty("content", Content.s(first, "content"));
        comment.addProperty("htmlContent", Content.s(first, "content"));
        comment.addProperty("author_id", requester.get("id").getAsInt());
        comment.addProperty("authorName", Content.s(requester, "name"));
        comment.addProperty("created_at", now);
        comment.addProperty("isPublic", true);
        JsonArray attachments = new JsonArray();
        for (JsonElement token : Content.array(first, "uploads")) {
            for (String key : store.helpFiles.keySet()) {
                if (key.startsWith(token.getAsString() + "/")) attachments.add(attachment(token.getAsString(), key.substring(key.indexOf('/') + 1)));
            }
        }
        comment.add("attachments", attachments);
        JsonObject t = new JsonObject();
        t.addProperty("id", store.newId());
        t.addProperty("title", Content.s(in, "title"));
        t.addProperty("description", Content.s(first, "content"));
        t.addProperty("status", in.has("status") ? Content.s(in, "status") : "new");
        t.addProperty("requester", Content.s(requester, "email"));
        t.addProperty("requester_id", requester.get("id").getAsInt());
        t.addProperty("created_at", now);
        t.addProperty("url", Backend.HELPDESK + "/apiv2/tickets/" + t.get("id").getAsInt() + ".json");
        JsonArray comments = new JsonArray();
        comments.add(comment);
        t.add("comments", comments);
        store.helpTickets.add(t);
        Backend.log("helpdesk ticket " + t.get("id") + " from " + Content.s(requester, "email"));
        return ticketView(t);
    }

    /** bean.feedback.Feedback: the ticket without its comment list. */
    private static JsonObject ticketView(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("comments");
        return v;
    }
}
