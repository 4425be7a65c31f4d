package cn.hz.ycqy.wonderlens.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.bean.PageHeader;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide recents list, oldest first and newest last, persisted as JSON under a per-wid key.
 */
public class RecentsCache {

    /**
     * Upper bound on stored entries; addRecent drops the oldest before adding once this is
     * reached.
     */
    static int MAX_SIZE = 20;
    private static ArrayList<Recent> recents;

    public static String getRecentsKey() {
        return "recent_" + CustomApplication.getWid();
    }

    public static ArrayList<Recent> getRecents(Context context) {
        loadRecents(context);
        return recents;
    }

    /**
     * Moves an existing equal entry to the end with the new title, or appends a new one.
     */
    public static void addRecent(Context context, Recent recent) {
        loadRecents(context);

        // Trimming happens before the duplicate check, so re-adding a present entry at 20 leaves
        // 19.
        if (recents.size() == MAX_SIZE) {
            recents.remove(0);
        }

        int index = recents.indexOf(recent);
        if (index != -1) {
            Recent r = recents.remove(index);
            r.title = recent.title;
            recents.add(r);
        } else {
            recents.add(recent);
        }

        saveRecents(context);
    }

    /**
     * Marks the matching entry read and current and clears the current flag on all others; list
     * order is unchanged.
     */
    public static void setCurrentRecent(Context context, String url) {
        loadRecents(context);
        Recent current;
        int size = recents.size();
        for (int i = 0; i < size; i++) {
            current = recents.get(i);
            // A stored entry with a null pageUrl throws here.
            if (current.pageUrl.equals(url)) {
                current.unread = 0;
                current.recent = 1;
            } else {
                current.recent = 0;
            }
        }
        saveRecents(context);
    }

    /**
     * Copies header fields onto the entry for pageUrl; a null header clears them to empty strings.
     */
    public static void updateRecentHeader(Context context, String pageUrl, PageHeader ob) {
        loadRecents(context);

        // The probe carries only pageUrl, so this finds an entry only if Recent.equals matches on
        // that field.
        int index = recents.indexOf(new Recent(null, null, pageUrl, 0));
        if (index != -1) {
            Recent recent = recents.get(index);
            recent.background = ob == null ? "" : ob.background;
            recent.foreground = ob == null ? "" : ob.foreground;
            recent.subTitle = ob == null ? "" : ob.content;
            recent.focusString = ob == null || ob.focus == null ? ""
                    : ob.focus.content;
        }

        saveRecents(context);
    }

    public static void saveRecents(Context context) {
        PrefsStore.getInstance(context).putString(getRecentsKey(), new Gson().toJson(recents));
    }

    /**
     * Returns unread count and newest entry, or (0, null) when there are no entries.
     */
    public static Pair<Integer, Recent> getUnreadSummary(Context context) {
        loadRecents(context);
        Pair<Integer, Recent> ret;
        if (recents == null || recents.size() == 0) {
            ret = new Pair<>(0, null);
        } else {
            Recent latest = recents.get(recents.size() - 1);
            int unread = 0;
            for (Recent r : recents) {
                if (r.unread == 1) {
                    unread++;
                }
            }

            ret = new Pair<>(unread, latest);
        }

        return ret;
    }

    /**
     * Reads storage only on first use; afterwards every caller shares the in-memory list.
     */
    private static void loadRecents(Context context) {
        if (recents != null) return;

        recents = new ArrayList<>();
        String value = PrefsStore.getInstance(context).getString(getRecentsKey());
        if (!TextUtils.isEmpty(value)) {
            List<Recent> list = new Gson()
                    .fromJson(value, new TypeToken<List<Recent>>() {
                    }.getType());
            // Empty or null JSON leaves an empty list instead of null.
            if (list != null) {
                recents.addAll(list);
            }
        }
    }

}
