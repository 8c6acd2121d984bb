/*
 * Decides whether an update may be offered, and starts the download. canShowUpdateDialog compares
 * the version info that the last check saved with the installed versionCode. It then requires the
 * app's own process to be in the foreground and AppPrefs to allow a dialog now. startUpdate hands
 * the saved download address to the system DownloadManager. Both methods read AppPrefs, so they
 * act on whatever the last successful check stored.
 */
package com.quamelia.zjy.support;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.bean.VersionInfo;
import com.quamelia.zjy.helper.AppPrefs;

import java.util.List;

/**
 * 判断能否弹出更新对话框，并下载新版本
 */
public final class AppForegroundChecker {
    /**
     * A newer version that needs a download is saved, the app is in the foreground, and no update
     * dialog was shown in the last day.
     */
    public static boolean canShowUpdateDialog() {
        Context context = AppContext.getInstance();
        VersionInfo versionInfo = AppPrefs.loadVersionInfo();
        try {
            // Example: a saved versionCode of 2 against installed 1, with needDownload true,
            // passes. A saved 1 or 2 against installed 2 returns false, and so does needDownload
            // false.
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (versionInfo.versionCode <= installed || !versionInfo.needDownload) return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // && short-circuits, so shouldShowUpdateDialog is consulted only after the foreground test
        // has passed.
        return isForeground(context) && AppPrefs.shouldShowUpdateDialog();
    }

    /**
     * Returns at the first running process whose name equals the package name, reporting whether
     * its importance is IMPORTANCE_FOREGROUND. A null list, or no matching process, gives false.
     */
    private static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Hands the saved download address of the new version to the system's download manager.
     */
    public static void startUpdate() {
        Context context = AppContext.getInstance();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppPrefs.loadVersionInfo().downloadUrl));
        // The download shows a notification while it runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
