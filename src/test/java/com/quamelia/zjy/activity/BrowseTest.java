/*
 * Drives MainActivity's web app under Robolectric by feeding page events to the captured
 * WebViewClient and WebChromeClient, then reading back the views, the toasts and the URLs the
 * activity loaded. setUp resets the shared state through TestSupport.startServer before building
 * the activity, so singletons and records from earlier tests cannot leak in. It then keeps the
 * WebView and its client for every test to use. The open helper fires the events of one page load
 * in the order a real load would, so the header and loading views reach the state the asserts
 * expect. The tests cover headers by page kind, which jump URLs open, back handling, sign-in on
 * the login page, the JavaScript bridge and the file chooser.
 */
package com.quamelia.zjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quamelia.zjy.R;
import com.quamelia.zjy.TestSupport;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.helper.JsBridge;
import com.quamelia.zjy.support.AppUtil;
import com.quamelia.zjy.support.ImageLoaderUtil;
import com.quamelia.zjy.support.StatsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 7, 8, 10 and 11: the web app in MainActivity. Robolectric's WebView loads nothing: the tests call
 * the clients as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Lives on its own https host, yet AppUtil.isLoginPage must still accept this URL after
     * sign-in parameters are appended to it.
     */
    private static final String LOGIN_PAGE = "https://login-host.example/app/user/login.html";
    private static final String ARTICLE = "http://app.example/app/article/7";
    private static final String TASK = "http://app.example/app/task/1";
    /**
     * A host outside the app: the header hides for it, and a jump_to_url naming it is dropped in
     * favour of the home URL.
     */
    private static final String OUTSIDE = "http://elsewhere.example/";

    private MainActivity activity;
    private WebView web;
    /**
     * The client the activity installed on the WebView; the tests call it directly to play page
     * events.
     */
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // setup() runs create, start and resume, so the activity has already loaded its home URL
        // when each test begins, which the first test checks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.web_view);
        client = shadowOf(web).getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Plays one page load in order: loadUrl records the URL, onPageStarted shows the loading view,
     * the title fills the header, and onPageFinished reveals the page. Leaving out a step leaves
     * the loading or header views as they were.
     */
    private void open(String url, String title) {
        web.loadUrl(url);
        client.onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        client.onPageFinished(web, url);
    }

    /**
     * Sends both key down and key up, so the test holds whichever of the two the activity reacts
     * to.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The last URL given to loadUrl, which includes javascript: calls the activity makes itself.
     */
    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pagesShowTheirStateAndHeader() {
        // The home URL loaded during setup, with no trailing slash.
        assertEquals("https://app.example", lastUrl());
        // A started page hides the WebView behind the loading view until onPageFinished.
        client.onPageStarted(web, "http://app.example/", null);
        assertEquals(View.VISIBLE, visibility(R.id.loading_view));
        assertEquals(View.GONE, visibility(R.id.web_view));

        open("http://app.example/app/user/home", "我的");
        assertEquals(View.VISIBLE, visibility(R.id.web_view));
        assertEquals(View.GONE, visibility(R.id.loading_view));
        assertEquals(View.VISIBLE, visibility(R.id.header_of_article));
        // On the app's home page the header shows but the back button is INVISIBLE, so it keeps
        // its place in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.back_button));
        assertEquals("我的", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        open(TASK, "任务");
        assertEquals(View.VISIBLE, visibility(R.id.back_button));
        // On a task page back appears, while the top-right share button is INVISIBLE.
        assertEquals(View.INVISIBLE, visibility(R.id.share_button_top_right));
        open(OUTSIDE, "外部");
        assertEquals(View.GONE, visibility(R.id.header_of_article));

        // An error for ARTICLE swaps in the fail view. Clicking it reloads ARTICLE, the failing
        // URL, and not OUTSIDE, which was opened last.
        client.onReceivedError(web, -2, "failed", ARTICLE);
        assertEquals(View.VISIBLE, visibility(R.id.loading_fail_view));
        assertEquals(View.GONE, visibility(R.id.web_view));
        activity.findViewById(R.id.loading_fail_view).performClick();
        assertEquals(ARTICLE, lastUrl());
    }

    @Test
    public void jumpToUrlOpensOnlyTheAppsPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump_to_url", ARTICLE);
        MainActivity jumped = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(ARTICLE, ((ShadowWebView) shadowOf(jumped.findViewById(R.id.web_view))).getLastLoadedUrl());
        intent.putExtra("jump_to_url", OUTSIDE);
        MainActivity outside = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A jump to another host is ignored, and the activity loads its home URL instead.
        assertEquals("https://app.example", ((ShadowWebView) shadowOf(outside.findViewById(R.id.web_view))).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackHomeOrAsksToExit() {
        open(TASK, "任务");
        // With history, back steps the WebView back once instead of leaving the page.
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history, the header's back button loads the home URL.
        activity.findViewById(R.id.back_button).performClick();
        assertEquals("https://app.example", lastUrl());

        // No toast exists yet, so the toast asserted below can only come from back on the home
        // page.
        assertNull(ShadowToast.getTextOfLatestToast());
        open("http://app.example/", "首页");
        back();
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        // The first back on the home page only warns; the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineBackShowsTheFailView() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, and back then shows the fail view instead of
        // navigating.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        back();
        assertEquals(View.VISIBLE, visibility(R.id.loading_fail_view));
    }

    @Test
    public void loginPageSignsInOnceWithTheSavedUser() {
        UserInfo user = new UserInfo();
        user.unionId = "u-1";
        user.openId = "o-1";
        user.headImgUrl = "http://app.example/h.png";
        // The & and # check that the nickname is encoded into the query and decodes back
        // unchanged.
        user.nickName = "A&B #1";
        AppPrefs.saveUserInfo(user);
        // Run before the page finishes, so getPushToken returns the token the login URL must carry
        // as device_token.
        StatsHelper.initPush();

        // Finishing the login page makes the activity load it again with the saved user's fields
        // appended as query parameters.
        client.onPageFinished(web, LOGIN_PAGE);
        Uri login = Uri.parse(lastUrl());
        assertTrue(AppUtil.isLoginPage(lastUrl()));
        assertEquals("u-1", login.getQueryParameter("unionid"));
        assertEquals("o-1", login.getQueryParameter("openid"));
        assertEquals("A&B #1", login.getQueryParameter("nickname"));
        assertEquals(StatsHelper.getPushToken(), login.getQueryParameter("device_token"));
        // check is the md5 of unionid, the WeChat app id text and the head image URL, joined with
        // no separator.
        assertEquals(AppUtil.md5("u-1YOUR_WX_APP_IDhttp://app.example/h.png"), login.getQueryParameter("check"));

        // A second finish of the login page must not load anything, so sign-in is sent only once.
        String sent = lastUrl();
        client.onPageFinished(web, LOGIN_PAGE);
        assertEquals(sent, lastUrl());
    }

    @Test
    public void bridgeHandsOnThumbShareAndLogout() throws Exception {
        open(ARTICLE, "文章");
        // When an article finishes, the activity asks the page for its thumbnail with a
        // javascript: URL that calls window.android.getThumbImgUrl.
        assertTrue(lastUrl().startsWith("javascript:window.android.getThumbImgUrl"));
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
        // Plays the page's answer: the bridge caches the image, and the share button shows after
        // that.
        bridge.getThumbImgUrl(TestSupport.imageUrl());
        assertTrue(ImageLoaderUtil.isCached(TestSupport.imageUrl()));
        // The bridge's work reaches the UI through the main looper, so the share button is visible
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.share_button));

        // The argument is the image URL and the title joined by ';', and the activity keeps the
        // URL part as shareImageUrl.
        bridge.callShare(TestSupport.imageUrl() + ";文章");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestSupport.imageUrl(), activity.shareImageUrl);
        assertTrue(activity.getFragmentManager().findFragmentByTag("share").isAdded());

        // A user is saved first, so isLoggedIn turning false shows that logout cleared it.
        AppPrefs.saveUserInfo(new UserInfo() {{ unionId = "u-1"; }});
        bridge.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.isLoggedIn());
        assertEquals(activity.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        // Logout sends the user back to StartActivity and finishes MainActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The WebView provider's part of FileChooserParams, which Robolectric lacks: the result's data. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Ignores resultCode and wraps the result intent's data as the single chosen file.
         */
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            return new Uri[] {data.getData()};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsTheChosenFileToThePage() {
        // A one-slot holder that the lambda can write into, since locals captured by a lambda must
        // be effectively final.
        Uri[][] chosen = new Uri[1][];
        // Minimal params for an image picker; createIntent builds the intent that the activity
        // starts for a result.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, params);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // An OK result with a content URI must reach the page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);

        open(TASK, "任务");
        // The callback here would wipe chosen if it ran. After a cancel the activity drops its
        // stored callback, and the page stays on TASK without a reload.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = null, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(activity.filePathCallback);
        assertEquals(TASK, lastUrl());
    }
}
