/*
 * Static store for app state in one SharedPreferences file: the latest version record, the user
 * profile and tokens, check and popup time stamps, reminder times keyed by action, and a domains
 * string. init must run first, because every method reads the prefs field it sets. Time gates
 * compare the clock with a stored millisecond stamp against AlarmManager.INTERVAL_DAY. Writes go
 * through apply, which updates memory at once and reaches disk later.
 */
package com.quamelia.zjy.helper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.bean.VersionInfo;
import com.quamelia.zjy.support.AppUtil;

public class AppPrefs {
    private static final String TAG = AppPrefs.class.getSimpleName();
    private static SharedPreferences prefs;

    public static void init() {
        prefs = AppContext.getInstance().getSharedPreferences("new_version_info", Context.MODE_MULTI_PROCESS);
    }

    public static void saveVersionInfo(VersionInfo versionInfo) {
        // Each field uses its own edit and apply; a load straight after still sees all four,
        // because apply updates memory immediately.
        prefs.edit().putInt("version_code", versionInfo.versionCode).apply();
        prefs.edit().putString("description", versionInfo.description).apply();
        prefs.edit().putString("download_url", versionInfo.downloadUrl).apply();
        prefs.edit().putBoolean("need_download", versionInfo.needDownload).apply();
    }

    public static VersionInfo loadVersionInfo() {
        VersionInfo versionInfo = new VersionInfo();
        // Defaults when nothing is stored: version code 1, needDownload true, and an empty
        // description and download URL.
        versionInfo.versionCode = prefs.getInt("version_code", 1);
        versionInfo.needDownload = prefs.getBoolean("need_download", true);
        versionInfo.description = prefs.getString("description", "");
        versionInfo.downloadUrl = prefs.getString("download_url", "");

        return versionInfo;
    }

    public static void saveLastCheckTime() {
        prefs.edit().putLong("last_check_new_version_time_millis", System.currentTimeMillis()).apply();
    }

    public static boolean shouldShowUpdateDialog() {
        long current = System.currentTimeMillis();
        long lastPop = prefs.getLong("last_pop_update_dialog_time", 0);
        // True only when more than a day has passed since the last popup; with no stamp stored,
        // lastPop is 0 and the first call is true. A true result stores now, so a call one minute
        // later returns false.
        boolean result = (current - lastPop) > AlarmManager.INTERVAL_DAY;
        if (result) {
            prefs.edit().putLong("last_pop_update_dialog_time", current).apply();
        }

        return result;
    }

    public static boolean shouldCheckVersion() {
        long current = System.currentTimeMillis();
        // With no stamp stored, the default equals current and the check is allowed. After that,
        // the stamp from saveLastCheckTime must be more than INTERVAL_DAY old: 25 hours passes, 23
        // does not.
        long last = prefs.getLong("last_check_new_version_time_millis", current);
        boolean result = (last == current)
                || (System.currentTimeMillis() - last > AlarmManager.INTERVAL_DAY);

        return result;
    }

    public static void saveUserInfo(UserInfo userInfo) {
        prefs.edit().putString("open_id", userInfo.openId).apply();
        prefs.edit().putString("union_id", userInfo.unionId).apply();
        prefs.edit().putString("nick_name", userInfo.nickName).apply();
        prefs.edit().putString("access_token", userInfo.accessToken).apply();
        prefs.edit().putString("second_access_token", userInfo.secondAccessToken).apply();
        prefs.edit().putString("other_token", userInfo.otherToken).apply();
        prefs.edit().putString("sex", userInfo.sex).apply();
        prefs.edit().putString("headImgUrl", userInfo.headImgUrl).apply();
        prefs.edit().putString("city", userInfo.city).apply();
        prefs.edit().putString("province", userInfo.province).apply();
        prefs.edit().putString("country", userInfo.country).apply();
    }

    public static UserInfo loadUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.openId = prefs.getString("open_id", "");
        userInfo.unionId = prefs.getString("union_id", "");
        userInfo.nickName = prefs.getString("nick_name", "");
        userInfo.accessToken = prefs.getString("access_token", "");
        userInfo.secondAccessToken = prefs.getString("second_access_token", "");
        userInfo.otherToken = prefs.getString("other_token", "");
        userInfo.sex = prefs.getString("sex", "");
        userInfo.headImgUrl = prefs.getString("headImgUrl", "");
        userInfo.city = prefs.getString("city", "");
        userInfo.province = prefs.getString("province", "");
        userInfo.country = prefs.getString("country", "");

        return userInfo;
    }

    /**
     * Null values remove what saveUserInfo saved.
     */
    public static void clearUserInfo() {
        saveUserInfo(new UserInfo());
    }

    public static boolean isLoggedIn() {
        // Login depends on union_id alone: any non-empty stored value counts.
        return !prefs.getString("union_id", "").isEmpty();
    }

    public static void clearDataOnce() {
        // The flag defaults to true, so the first call on a fresh store clears union_id and then
        // stores false; later calls do nothing.
        if (prefs.getBoolean("needClearData", true)) {
            clearUnionId();
            prefs.edit().putBoolean("needClearData", false).apply();
        }
    }

    public static void clearUnionId() {
        prefs.edit().putString("union_id", "").apply();
    }

    public static long getRemindTime(String action) {
        long current = System.currentTimeMillis();
        long defaultTime;
        // The default is three days ahead for ACTION_COME_BACK and 600000 ms (ten minutes) ahead
        // for any other action.
        if (action.equals(AppUtil.ACTION_COME_BACK)) {
            defaultTime = current + 3 * AlarmManager.INTERVAL_DAY;
        } else {
            defaultTime = current + 600000L;
        }
        long time = prefs.getLong(action, defaultTime);
        // A result equal to the default means nothing was stored, so the default is saved; later
        // calls then return this fixed time instead of one recomputed from the clock.
        if (time == defaultTime) {
            saveRemindTime(action, defaultTime);
        }

        return time;
    }

    public static void saveRemindTime(String action, long time) {
        prefs.edit().putLong(action, time).apply();
    }

    public static void saveDomains(String domains) {
        prefs.edit().putString("domains", domains).apply();
    }

    public static String loadDomains() {
        return prefs.getString("domains", "");
    }
}
