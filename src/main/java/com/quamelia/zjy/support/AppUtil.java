package com.quamelia.zjy.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.service.RemindReceiver;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AppUtil {
    public static final String ACTION_COME_BACK = "com.quamelia.zjy.COME_NI_NOTIFICATION";
    public static final String ACTION_RECOMMEND_APP = "com.quamelia.zjy.RECOMMEND_APP_NOTIFICATION";
    private static final String APP_HOST = "app.example";
    private static final String LOGIN_PAGE = "https://login-host.example/app/user/login.html";
    /** 两次返回键之间允许的最长间隔 */
    private static final long EXIT_INTERVAL_MILLIS = 2000;

    /**
     * The app's own host, the domains that the server lists (AppPrefs.saveDomains), and their subdomains.
     */
    public static boolean isZjyUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) return false;
        if (isInDomain(host, APP_HOST)) return true;
        try {
            JSONArray domains = new JSONArray(AppPrefs.loadDomains());
            for (int i = 0; i < domains.length(); i++) {
                if (isInDomain(host, domains.getString(i))) return true;
            }
        } catch (JSONException e) {
            // No domain list saved yet.
        }
        return false;
    }

    private static boolean isInDomain(String host, String domain) {
        return host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase());
    }

    private static String pathOf(String url) {
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /**
     * The home page and the pages under /app/user/: back leaves the app from them.
     */
    public static boolean isUserPage(String url) {
        if (!isZjyUrl(url)) return false;
        String path = pathOf(url);
        return path.isEmpty() || path.equals("/") || path.startsWith("/app/user/");
    }

    /**
     * Invite and article pages, the pages that can be shared.
     */
    public static boolean isInviteOrArticleUrl(String url) {
        if (!isZjyUrl(url)) return false;
        String path = pathOf(url);
        return path.startsWith("/app/invite/") || path.startsWith("/app/article/");
    }

    public static boolean isLoginPage(String url) {
        return url != null && url.startsWith(LOGIN_PAGE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the window for a second press of back to exit has passed since lastBackPressTime.
     */
    public static boolean isExpired(long lastBackPressTime) {
        return System.currentTimeMillis() - lastBackPressTime > EXIT_INTERVAL_MILLIS;
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The address to share for a page, tagged with the signed-in user; empty without a page or a user.
     */
    public static String buildUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || !AppPrefs.isLoggedIn()) return "";
        return Uri.parse(pageUrl).buildUpon()
                .appendQueryParameter("unionid", AppPrefs.loadUserInfo().unionId).build().toString();
    }

    /**
     * Sets the alarms of all reminders at their saved times.
     */
    public static void scheduleAllTasks(Context context) {
        setAlarm(context, ACTION_COME_BACK, AppPrefs.getRemindTime(ACTION_COME_BACK));
        setAlarm(context, ACTION_RECOMMEND_APP, AppPrefs.getRemindTime(ACTION_RECOMMEND_APP));
    }

    /**
     * Moves a reminder's time forward from now (three days to come back, a day to the next recommended
     * app) and sets its alarm.
     */
    public static void scheduleAlarm(String action) {
        long time = System.currentTimeMillis()
                + (ACTION_COME_BACK.equals(action) ? 3 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY);
        AppPrefs.saveRemindTime(action, time);
        setAlarm(AppContext.getInstance(), action, time);
    }

    private static void setAlarm(Context context, String action, long time) {
        Intent intent = new Intent(context, RemindReceiver.class).setAction(action);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, operation);
    }
}
