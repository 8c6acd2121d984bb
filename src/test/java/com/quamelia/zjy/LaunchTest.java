/*
 * Starts the app the way a launcher does, through the package's launch intent, and checks what
 * startup leaves behind. It expects a visible login button on StartActivity, the image cache
 * directory, a reported resume, a started version check service, and two scheduled alarms. The
 * local server is started first so that startup requests have somewhere to go. The screen and
 * button text reached are printed at the end.
 */
package com.quamelia.zjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quamelia.zjy.activity.StartActivity;
import com.quamelia.zjy.service.CheckNewVersionService;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 1: the app starts as a launcher starts it. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launcherStartsTheStartScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, so the resume report and the startup work are
        // done before the checks below.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        Button login = (Button) activity.findViewById(R.id.login_with_wechat_bt);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The same cache/images directory that ImageLoaderUtil.init creates.
        assertTrue(new File(app.getCacheDir(), "images").isDirectory());
        assertTrue(MobclickAgent.REPORTED.contains("resume StartActivity"));
        assertEquals(CheckNewVersionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two alarms, one per reminder action in AppUtil: come-back and recommended app.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        System.out.println("Start screen reached: " + activity.getClass().getSimpleName()
                + ", button \"" + login.getText() + "\"");
    }
}
