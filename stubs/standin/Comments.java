/*
 * Backend stand-in (see Backend): comment/* — comments and replies of a document (docId), stored,
 * listed, liked, deleted by their author and reported; image upload slots; a reply or like becomes
 * a message to the author, and a new comment a line on the document's page broadcast.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.Account;
import standin.Store.Comment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Comments {
    private Comments() {
    }

    static Object handle(String op, Call c) {
        Account a = c.user();
        String docId = c.str("docId");
        int from = c.num("from", 0), size = c.num("size", 10);
        switch (op) {
            case "commentList": {
                List<Comment> all = of(docId);
                List<Object> wonder = new ArrayList<>();
                if (from == 0) {
                    List<Comment> liked = new ArrayList<>(all);
                    liked.removeIf(k -> k.favors.isEmpty());
                    liked.sort((x, y) -> y.favors.size() - x.favors.size());
                    for (Comment k : Backend.page(liked, 0, 3)) wonder.add(view(k, a));
                }
                List<Object> recent = views(Backend.page(all, from, size), a);
                return map("wonder", wonder, "recent", recent, "from", from + recent.size(), "size", recent.size());
            }
            case "commentDetail": {
                Comment k = find(docId, c.str("commentId"));
                List<Object> replies = views(Backend.page(k.replies, from, size), a);
                return map("comment", view(k, a), "replies", replies, "from", from + replies.size(), "size", replies.size());
            }
            case "commentAdd": {
                String content = c.str("content");
                if (docId == null || content == null || content.trim().isEmpty()) throw new Fail(Store.BAD_REQUEST, "评论内容不能为空");
                Comment k = new Comment();
                k.id = "c" + store.newId();
                k.docId = docId;
                k.userId = a.userId;
                k.content = content;
                k.ts = Backend.now();
                String parentId = c.str("commentId");
                if (parentId != null) {
                    k.parent = find(docId, parentId);
                    k.parent.replies.add(k);
                    tell(k.parent, a, "回复了你的评论", content);
                } else {
                    store.comments.computeIfAbsent(docId, d -> new ArrayList<>()).add(0, k);
                }
                if (Backend.sockets != null) Backend.sockets.broadcast(docId, a.nickname + ": " + content);
                return view(k, a);
            }
            case "commentDelete": {
                Comment k = target(c);
                if (k.userId != a.userId) throw new Fail(Store.NOT_ALLOWED, "只能删除自己的评论");
                (k.parent == null ? of(docId) : k.parent.replies).remove(k);
                return new JsonObject();
            }
            case "commentReport": {
                Comment k = target(c);
                k.reports++;
                Backend.log("report comment " + k.id + " by user " + a.userId + " (" + k.reports + " reports)");
                return new JsonObject();
            }
            case "commentFavor": {
                Comment k = find(docId, c.str("commentId"));
                if (k.favors.add(a.userId)) tell(k, a, "赞了你的评论", k.content);
                return new JsonObject();
            }
            case "getUploader": {
                String key = store.slot();
                return map("uploadUrl", Backend.API + "/upload/" + key + "?Expires=" + (Backend.now() / 1000 + 3600),
                        "picUrl", Backend.API + "/upload/" + key);
            }
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    /** CommentResult of a comment component: its latest three comments and their number. */
    static Map<String, Object> box(String docId, Account viewer) {
        List<Comment> all = of(docId);
        return map("comments", views(Backend.page(all, 0, 3), viewer), "size", all.size(), "from", 0);
    }

    private static List<Comment> of(String docId) {
        List<Comment> list = store.comments.get(docId);
        return list == null ? Collections.emptyList() : list;
    }

    private static Comment find(String docId, String commentId) {
        for (Comment k : of(docId)) if (k.id.equals(commentId)) return k;
        throw new Fail(Store.COMMENT_GONE, "该评论已被删除");
    }

    /** The comment, or its reply when replyId is given. */
    private static Comment target(Call c) {
        Comment k = find(c.str("docId"), c.str("commentId"));
        String replyId = c.str("replyId");
        if (replyId == null) return k;
        for (Comment r : k.replies) if (r.id.equals(replyId)) return r;
        throw new Fail(Store.COMMENT_GONE, "该回复已被删除");
    }

    /** A message (type 1005) to the author of k, unless the author did it. */
    private static void tell(Comment k, Account who, String what, String content) {
        if (k.userId == who.userId) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 1005);
        msg.addProperty("title", who.nickname + what);
        msg.addProperty("content", content);
        msg.addProperty("icon", who.logo);
        msg.add("event", Backend.json(map("docId", k.docId, "commentId", (k.parent == null ? k : k.parent).id)));
        store.addMessage(k.userId, msg);
    }

    private static List<Object> views(List<Comment> list, Account viewer) {
        List<Object> views = new ArrayList<>();
        for (Comment k : list) views.add(view(k, viewer));
        return views;
    }

    /** bean.CommentBean as the viewer sees it. */
    private static Map<String, Object> view(Comment k, Account viewer) {
        boolean own = viewer != null && viewer.userId == k.userId;
        return map("id", k.id, "user", store.publicUser(k.userId), "content", k.content, "ts", k.ts,
                "favored", viewer != null && k.favors.contains(viewer.userId), "favorCount", k.favors.size(),
                "replyCount", k.replies.size(), "replies", k.parent == null ? views(Backend.page(k.replies, 0, 2), viewer) : null,
                "actions", Collections.singletonList(own ? "delete" : "report"), "isComment", k.parent == null);
    }
}
