/*
 * Thin wrappers that forward analytics and push calls to Umeng's MobclickAgent and PushAgent.
 * Activity time is measured by onResume and onPause pairs per activity. Page time is measured by
 * onPageStart and onPageEnd pairs carrying the same page name. initAnalytics turns off the SDK's
 * own activity duration tracking, leaving those pairs as the source of timing.
 */
package com.quamelia.zjy.support;

import android.content.Context;

import com.quamelia.zjy.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 统计与推送：交给友盟的统计和推送 SDK
 */
public final class StatsHelper {
    public static void initAnalytics() {
        // Pages are counted by onPageStart/onPageEnd, activities by onResume/onPause.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * This variant attaches a label string to the event, as WXEntryActivity does with the shared
     * page's address.
     */
    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * Push is enabled here, and after a successful WeChat sign-in.
     */
    public static void initPush() {
        PushAgent.getInstance(AppContext.getInstance()).enable();
    }

    public static String getPushToken() {
        return PushAgent.getInstance(AppContext.getInstance()).getRegistrationId();
    }
}
