package com.quamelia.zjy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamelia.recommendation.dao.AppInfoManager;
import com.quamelia.zjy.helper.NotificationHelper;
import com.quamelia.zjy.helper.WakeLockHolder;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.StubServer;

/** Test set-up: the server stand-in, and a fresh start for what lives longer than one test's app. */
public final class TestSupport {
    private static StubServer server;

    /** Points the app at the server stand-in and clears the records and singletons of earlier tests. */
    public static String startServer() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/data"));
        }
        System.setProperty("zjy.server", server.url());
        WXAPIFactory.SENT.clear();
        MobclickAgent.REPORTED.clear();
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppInfoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WakeLockHolder.class, "instance", null);
        return server.url();
    }

    /** Runs the main looper, where Volley and AsyncTask answer, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** An image file of the app's own, as a page would name it. */
    public static String imageUrl() {
        return new File("src/main/res/drawable/notification.png").toURI().toString();
    }
}
