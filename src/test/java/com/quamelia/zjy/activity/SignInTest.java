/*
 * Follows WeChat sign-in from StartActivity's button through WXEntryActivity's handling of
 * WeChat's answer, and checks what StartActivity does for a user already saved. The answer helper
 * starts WXEntryActivity the way WeChat would, then runs the main looper until the activity
 * finishes, because the code is exchanged over the network with the server that startServer set.
 * The tests cover the request's scope and state, the profile saved on success, and nothing being
 * saved for a refused or unknown code. They also cover nothing being sent offline, the delayed
 * jump to MainActivity and the one-time clearing of saved data on a first run.
 */
package com.quamelia.zjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.quamelia.zjy.R;
import com.quamelia.zjy.TestSupport;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.support.StatsHelper;
import com.quamelia.zjy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2 and 3: signing in with WeChat, and the start of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** WeChat's answer to a sign-in, as WeChat starts WXEntryActivity with it. */
    private WXEntryActivity answer(String code, int errCode) throws Exception {
        // wx_answer marks the reply as a sign-in, and wx_code is the code the server exchanges.
        // With wx_err_code 0 the code is used; a nonzero value is WeChat's error.
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra("wx_answer", "auth").putExtra("wx_code", code).putExtra("wx_err_code", errCode);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // Success and failure both end with the activity finishing, so that is when idling stops.
        TestSupport.idleUntil(entry::isFinishing);
        return entry;
    }

    @Test
    public void signInSendsTheRequestAndSavesTheProfile() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.login_with_wechat_bt).performClick();
        // The first request sent is the SendAuth one, because startServer emptied SENT.
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.SENT.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("zjy_login", req.state);

        // The server answers code "demo" with the u-demo profile asserted below.
        WXEntryActivity entry = answer("demo", 0);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.isLoggedIn());
        UserInfo user = AppPrefs.loadUserInfo();
        assertEquals("u-demo", user.unionId);
        assertEquals("o-demo", user.openId);
        assertEquals("小明", user.nickName);
        assertEquals("t-demo", user.accessToken);
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrFailedSignInSavesNothing() throws Exception {
        // The code is one the server knows, but error -4 alone is enough to fail, and nothing is
        // started.
        WXEntryActivity refused = answer("demo", -4);
        assertEquals(text(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // Reset so that the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        // No error, but a code the server does not know also fails.
        WXEntryActivity failed = answer("unknown", 0);
        assertEquals(text(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertFalse(AppPrefs.isLoggedIn());
    }

    @Test
    public void offlineSignInSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.login_with_wechat_bt).performClick();
        assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Offline, no request reaches WeChat.
        assertTrue(WXAPIFactory.SENT.isEmpty());
    }

    private static void signIn() {
        UserInfo user = new UserInfo();
        user.unionId = "u-saved";
        AppPrefs.saveUserInfo(user);
    }

    @Test
    public void signedInStartOpensMainActivity() {
        // Marks the one-time clear as done, so the user saved below survives StartActivity's
        // start.
        AppPrefs.clearDataOnce();
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A saved user hides the sign-in button.
        assertEquals(View.GONE, start.findViewById(R.id.login_with_wechat_bt).getVisibility());
        assertFalse(StatsHelper.getPushToken().isEmpty());
        // Nothing has started yet: MainActivity opens only after the looper runs for 1200 ms,
        // which covers the start screen's delay.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void firstRunClearsTheSavedUnionIdOnce() {
        // With no clearDataOnce first, StartActivity's first run wipes the saved user and shows
        // the sign-in button.
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(AppPrefs.isLoggedIn());
        assertEquals(View.VISIBLE, start.findViewById(R.id.login_with_wechat_bt).getVisibility());
        // Calling clearDataOnce again after saving the user once more leaves the user in place, so
        // the clear runs once.
        signIn();
        AppPrefs.clearDataOnce();
        assertTrue(AppPrefs.isLoggedIn());
    }
}
