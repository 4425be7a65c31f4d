/*
 * Holds one message: a type code, texts, an icon, a timestamp, an untyped event payload and tips.
 * compareTo sorts messages by ts, and getEvent turns the generic payload into a type the caller
 * picks.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Message implements Comparable {
    /**
     * Type codes for the type field; they are static but not final, so any code can reassign them.
     */
    public static int TYPE_SYS_MSG = 1001;
    public static int TYPE_SYS_BADGE = 1002;
    public static int TYPE_SYS_NODE = 1003;
    public static int TYPE_SYS_NODE_SINGLE = 10031;
    public static int TYPE_SYS_NODE_MULTI = 10032;
    public static int TYPE_SYS_ITEM = 1004;
    public static int TYPE_COMMENT = 1005;

    public int modeId;
    public int type;
    public String title;
    public String content;
    public String icon;
    public long ts;
    public String link;
    public Object event;
    public Tips tips;

    /**
     * 用降序排列 时间新在前
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Message) {
            // For example, this.ts 200 against other.ts 100 gives a negative result, so this message sorts
            // ahead of the older one.
            return Long.compare(((Message) (o)).ts, ts);
        }
        // Any argument that is not a Message compares as equal (0).
        return 0;
    }

    /**
     * Converts event by writing it to JSON and reading it back as the requested type, so a generic
     * map parsed by Gson becomes a typed object such as Event; a null event yields null.
     */
    public <T> T getEvent(TypeToken<T> typeToken) {
        if (event == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(event), typeToken.getType());
    }

    public static class Tips {
        public String title;
        public String content;
        public String icon;
    }

    public static class Event {
        public int id;
        public String icon;
        public String name;
        public int modeId;
        public int lev;
        public String pageUrl;
        public String description;
        public String iconstyle;
        public String commentId;
        public String docId;
        public String checkEndPoint;
    }
}
