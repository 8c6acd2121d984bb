/*
 * Sets up state when the application starts: records itself for getInstance, initialises the image
 * loader, finds the current process name by matching its pid among running processes, starts
 * analytics only in the process named com.quamelia.zjy, then initialises preferences. Android runs
 * this in every process of the app, hence the name check.
 */
package com.quamelia.zjy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.support.ImageLoaderUtil;
import com.quamelia.zjy.support.StatsHelper;

import java.util.List;

public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderUtil.init();

        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Stays null when the running list is null or lacks this pid, and then analytics is
        // skipped.
        String processName = null;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        if (processName != null) {
            if (processName.equals("com.quamelia.zjy")) {
                StatsHelper.initAnalytics();
            } else if (processName.contains(":notify")) {

            }
        }

        AppPrefs.init();
    }

    public static AppContext getInstance() {
        return instance;
    }
}
