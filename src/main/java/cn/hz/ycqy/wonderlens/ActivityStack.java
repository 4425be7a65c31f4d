/*
 * Keeps a static record of live activities, with the newest at the front, so that app code can
 * count them or close every screen except MainActivity. The activeCount field is separate from the
 * list; CustomApplication.isActive reads it.
 */
package cn.hz.ycqy.wonderlens;

import android.app.Activity;

import cn.hz.ycqy.wonderlens.activity.MainActivity;

import java.util.LinkedList;

public class ActivityStack {
    public static int activeCount;
    private static LinkedList<Activity> activities = new LinkedList<>();

    public static int getActivityCount() {
        return activities == null ? 0 : activities.size();
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            // Adding the same activity twice is ignored; a new one goes to the head, so iteration
            // runs from newest to oldest.
            activities.addFirst(activity);
        }
    }

    public static void finishNonMainActivities() {
        if (activities != null) {
            // Only MainActivity instances survive; every other tracked activity gets finish().
            for (Activity activity : activities) {
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
        }
    }

    public static void removeActivity(Activity activity) {
        // Removing an activity that isn't tracked does nothing.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }
}
