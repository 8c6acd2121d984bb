// Stand-in for Umeng analytics (com.umeng.analytics), a service that can't run here: it keeps what the app
// reports, one line each, in REPORTED.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclickAgent {
    public static final List<String> REPORTED = new CopyOnWriteArrayList<>();

    public static void openActivityDurationTrack(boolean track) {
        REPORTED.add("activity_duration_track " + track);
    }

    public static void onResume(Context context) {
        REPORTED.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        REPORTED.add("pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        REPORTED.add("page_start " + page);
    }

    public static void onPageEnd(String page) {
        REPORTED.add("page_end " + page);
    }

    /**
     * The context is ignored in this stub, unlike Umeng's agent, which uses it to send the event.
     */
    public static void onEvent(Context context, String eventId) {
        REPORTED.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        REPORTED.add("event " + eventId + " " + label);
    }
}
