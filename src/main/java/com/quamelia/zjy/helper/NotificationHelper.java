/*
 * Builds and posts two notifications with custom layouts. Case 1 opens StartActivity; case 2
 * offers a recommended app's local APK for install. A synchronized lazy singleton keeps the
 * Context from the first getInstance call. Each case fills a RemoteViews with an icon and an HH:mm
 * time, attaches a PendingIntent, and posts under its own id through postNotification, so a repeat
 * replaces the earlier notification.
 */
package com.quamelia.zjy.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quamelia.recommendation.bean.AppInfo;
import com.quamelia.recommendation.dao.AppInfoManager;
import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.R;
import com.quamelia.zjy.activity.StartActivity;
import com.quamelia.zjy.support.ImageLoaderUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    private static NotificationHelper instance;
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument and return the same
     * instance.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper(context);
            }
            return instance;
        }
    }

    public final void showNotification(int which) {
        NotificationCompat.Builder builder;
        Notification notification;

        // Any value other than 1 or 2 posts nothing.
        switch (which) {
            case 1:
                builder = new NotificationCompat.Builder(context);
                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_come_in);
                remoteView.setImageViewBitmap(R.id.icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.notification));
                // The time is when the notification is built, in the device locale, for example
                // 09:05.
                remoteView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                builder.setContent(remoteView);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                Intent startIntent = new Intent(context, StartActivity.class);
                // NEW_TASK allows starting an activity from this context; CLEAR_TOP reuses an
                // existing StartActivity and drops the activities above it.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent startContentIntent = PendingIntent.getActivity(context, 0, startIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(startContentIntent);
                notification = builder.build();
                // Setting icon and contentView on the built notification, as well as through the
                // builder, fixes the small icon and the custom layout that are shown.
                notification.icon = R.drawable.notification;
                notification.contentView = remoteView;
                postNotification(1, notification);
                break;
            case 2:
                AppInfoManager manager = AppInfoManager.getInstance(AppContext.getInstance());
                AppInfo appInfo = manager.pickRecommendedApp();
                // If there is no app to recommend, no notification is posted.
                if (appInfo == null) return;

                builder = new NotificationCompat.Builder(context);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file URI with the package-archive MIME type points the view intent at the
                // downloaded APK.
                intent.setDataAndType(Uri.fromFile(new File(appInfo.apkLocalPath)), "application/vnd.android.package-archive");
                // setFlags replaces the earlier value, so the final flags are NEW_TASK and
                // CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews recommendView = new RemoteViews(context.getPackageName(), R.layout.notification_recommend_app);
                recommendView.setImageViewBitmap(R.id.icon, ImageLoaderUtil.getBitmap(appInfo.appIconUrl));
                recommendView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                recommendView.setTextViewText(R.id.caption, appInfo.appName);
                recommendView.setTextViewText(R.id.description, appInfo.updateDescription);
                // The download button and the whole notification share one PendingIntent, so
                // either one opens the APK.
                recommendView.setOnClickPendingIntent(R.id.download, contentIntent);
                builder.setContent(recommendView);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setContentIntent(contentIntent);
                notification = builder.build();
                notification.icon = R.drawable.stat_sys_update_small;
                notification.contentView = recommendView;
                postNotification(2, notification);
                break;
            default:
        }
    }

    private void postNotification(int id, Notification notification) {
        // notify with an existing id replaces that notification, so ids 1 and 2 each show at most
        // one.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }
}
