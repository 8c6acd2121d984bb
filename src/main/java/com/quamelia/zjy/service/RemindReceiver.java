/*
 * When a reminder alarm fires, this holds a wake lock while it shows the notification for the
 * alarm's action. It then schedules the same action again, so each firing sets up the next one.
 */
package com.quamelia.zjy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamelia.zjy.helper.NotificationHelper;
import com.quamelia.zjy.helper.WakeLockHolder;
import com.quamelia.zjy.support.AppUtil;

/**
 * 提醒闹钟到时：显示回访通知(1)或推荐应用通知(2)，并安排下一次提醒
 */
public class RemindReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockHolder holder = WakeLockHolder.getInstance();
        holder.wakeLock.acquire();
        String action = intent.getAction();
        NotificationHelper.getInstance(context.getApplicationContext())
                .showNotification(AppUtil.ACTION_COME_BACK.equals(action) ? 1 : 2);
        AppUtil.scheduleAlarm(action);
        holder.releaseWakeLock();
    }
}
