/*
 * Fires RemindReceiver directly with each reminder action, then checks the notification it posts
 * and the alarm it schedules next. After each ring it also checks that the wake lock is released
 * once onReceive returns. Notification id 1 is the come-back reminder and id 2 is the app
 * recommendation. The recommend test rings once with no saved app, then saves a downloaded AppInfo
 * with a cached icon through AppInfoManager, whose singleton startServer reset, and rings again.
 */
package com.quamelia.zjy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelia.recommendation.bean.AppInfo;
import com.quamelia.recommendation.dao.AppInfoManager;
import com.quamelia.zjy.R;
import com.quamelia.zjy.TestSupport;
import com.quamelia.zjy.activity.StartActivity;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.support.AppUtil;
import com.quamelia.zjy.support.ImageLoaderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;

/** Job 12: the reminder alarms and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void ring(String action) {
        // Calls onReceive on the test thread, so whatever it does synchronously is visible as soon
        // as it returns.
        new RemindReceiver().onReceive(app, new Intent(app, RemindReceiver.class).setAction(action));
        // Every ring must leave the wake lock released, whichever action it handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void comeBackAlarmShowsNotificationOneAndSchedulesTheNext() {
        long now = System.currentTimeMillis();
        ring(AppUtil.ACTION_COME_BACK);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next come-back reminder is at least three days after the ring, and it is the alarm
        // actually scheduled.
        assertTrue(AppPrefs.getRemindTime(AppUtil.ACTION_COME_BACK) >= now + 3 * AlarmManager.INTERVAL_DAY);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AppPrefs.getRemindTime(AppUtil.ACTION_COME_BACK), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void recommendAlarmShowsADownloadedAppNotInstalled() throws Exception {
        ring(AppUtil.ACTION_RECOMMEND_APP);
        // With no saved app there is no recommendation notification.
        assertNull(shadowOf(notifications).getNotification(2));

        File apk = new File(app.getFilesDir(), "demo.apk");
        // Creates an empty file so that apkLocalPath names a file that exists.
        new FileOutputStream(apk).close();
        AppInfo info = new AppInfo();
        info.packageName = "com.example.demo";
        info.appName = "Demo";
        info.updateDescription = "好用的应用";
        info.apkLocalPath = apk.getPath();
        info.isDownloadedComplete = true;
        info.appIconUrl = TestSupport.imageUrl();
        // Loads the icon before the ring; the icon check at the end depends on it.
        ImageLoaderUtil.loadImage(info.appIconUrl);
        AppInfoManager.getInstance(app).saveApp(info);
        ring(AppUtil.ACTION_RECOMMEND_APP);

        Notification notification = shadowOf(notifications).getNotification(2);
        // Tapping the notification views the apk through its file URI.
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // Inflates the custom RemoteViews so the caption, description and icon can be read.
        View content = notification.contentView.apply(app, null);
        assertEquals("Demo", ((TextView) content.findViewById(R.id.caption)).getText().toString());
        assertEquals("好用的应用", ((TextView) content.findViewById(R.id.description)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(R.id.icon)).getDrawable());
    }
}
