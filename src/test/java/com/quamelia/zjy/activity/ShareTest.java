/*
 * Checks sharing an article from MainActivity to WeChat. setUp signs in a user, plays the load of
 * an article titled 好文章 and answers the bridge's thumbnail request, so the floating share button
 * is showing before any test runs. shareTo taps that button, idles the looper so the share dialog
 * attaches, clicks a target in the dialog and returns the latest request in WXAPIFactory.SENT,
 * which startServer emptied. The tests compare the friend and circle requests, use the top-right
 * button with no sign-in, and drag the button to show that a drag moves it without sharing.
 */
package com.quamelia.zjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelia.zjy.R;
import com.quamelia.zjy.TestSupport;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.helper.JsBridge;
import com.quamelia.zjy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: sharing an article page to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String ARTICLE = "http://app.example/app/article/7";

    private MainActivity activity;
    private View shareButton;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        UserInfo user = new UserInfo();
        user.unionId = "u-1";
        // A saved unionId makes the shared link carry ?unionid=u-1, as the first test expects.
        AppPrefs.saveUserInfo(user);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        web.loadUrl(ARTICLE);
        client.onPageStarted(web, ARTICLE, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "好文章");
        client.onPageFinished(web, ARTICLE);
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).getThumbImgUrl(TestSupport.imageUrl());
        // Lets the bridge's work reach the UI, so share_button is visible when the tests start.
        shadowOf(Looper.getMainLooper()).idle();
        shareButton = activity.findViewById(R.id.share_button);
    }

    /**
     * Builds a single-pointer event at the button's own coordinates; callers send the sequence of
     * actions.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        shareButton.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private SendMessageToWX.Req shareTo(int target) {
        // Down and up at the same point make a tap, which opens the dialog; in the drag test the
        // point moves between them.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        dialog.getView().findViewById(target).performClick();
        // Takes the last entry rather than the first, because SENT keeps growing and one test
        // shares twice.
        return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    @Test
    public void shareButtonSendsThePageToFriendAndCircle() {
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        SendMessageToWX.Req friend = shareTo(R.id.share_to_friend);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        // The shared URL adds the user's unionid, while WXEntryActivity.shareUrl keeps the plain
        // article URL, which the success report later uses.
        assertEquals(ARTICLE + "?unionid=u-1", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        assertEquals("好文章", friend.message.title);
        assertEquals(activity.getString(R.string.share_description), friend.message.description);
        assertTrue(friend.message.thumbData.length > 0);
        assertEquals(ARTICLE, WXEntryActivity.shareUrl);
        // Friend sharing stores 2 in shareScene and circle sharing stores 1, apart from the SDK
        // scene on the request.
        assertEquals(2, WXEntryActivity.shareScene);

        SendMessageToWX.Req circle = shareTo(R.id.share_to_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, circle.scene);
        assertEquals(1, WXEntryActivity.shareScene);

        // WeChat's reply to a share starts WXEntryActivity with wx_answer=share. It finishes at
        // once and reports a circle success for ARTICLE, because the last share went to the
        // circle.
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtra("wx_answer", "share");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertTrue(MobclickAgent.REPORTED.contains("event share_to_wechat_circle_success " + ARTICLE));
    }

    @Test
    public void topRightButtonSharesWithoutSignIn() {
        // Cleared after setup, so the URL shared below has no unionid parameter.
        AppPrefs.clearUserInfo();
        activity.findViewById(R.id.share_button_top_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        dialog.getView().findViewById(R.id.share_to_friend).performClick();
        // The first entry is enough, since nothing else was sent in this test.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(ARTICLE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void draggingTheButtonMovesItWithoutSharing() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // The move is 100 right and 50 down from the down point, and the button's translation must
        // follow it exactly.
        touch(MotionEvent.ACTION_MOVE, 110, 60);
        touch(MotionEvent.ACTION_UP, 110, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100f, shareButton.getTranslationX(), 0.1f);
        assertEquals(50f, shareButton.getTranslationY(), 0.1f);
        // No share fragment exists, so a release after a drag is not taken as a tap.
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
    }
}
