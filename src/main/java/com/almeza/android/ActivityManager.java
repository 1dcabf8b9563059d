/*
 * A static slot for the current activity: YswPlayerActivity fills it first in onCreate, and
 * ConfigHelper opens assets through it; it reads null before that.
 */
package com.almeza.android;

import android.app.Activity;

/**
 * Holds the game's activity, on whose UI thread every SDK call runs.
 */
public class ActivityManager {

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }
}
