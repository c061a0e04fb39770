package org.rennenix.mixun.api;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

import org.rennenix.mixun.util.Logger;

/**
 * Collection of the registered activities in sequence.
 */

public class ActivityStack {
    protected final static String TAG = ActivityStack.class.getSimpleName();
    private LinkedList activities = new LinkedList();

    ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return ActivityStackHolder.instance;
    }

    /**
     * Add an activity to activity stack.
     *
     * @param activity to add
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Clear all activities in the stack.
     *
     * @param keep simple class name of the activity that is not finished.
     */
    public void finishAllActivitiesExcept(String keep) {
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();
            if (activity == null) {
                iterator.remove();
                continue;
            }
            Logger.d(TAG, "activity name: " + activity.getClass().getSimpleName());
            if (!activity.getClass().getSimpleName().equals(keep)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public Activity getMainActivity() {
        if (!activities.isEmpty()) {
            for (Object activity1 : activities) {
                Activity activity = (Activity) activity1;
                if (activity.getClass().getSimpleName().equals("MainActivity")) return activity;
            }
        } else return null;

        return null;
    }

    /**
     * Remove an activity from the stack.
     *
     * @param activity to remove
     */
    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) activities.remove(activity);
    }
}
