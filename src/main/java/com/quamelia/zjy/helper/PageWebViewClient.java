/*
 * Keeps navigation inside the WebView and handles page loads. On the first finished login page it
 * loads a login URL built from stored user info. Other pages are reported to the WebPageCallback
 * as not shareable, or, for invite and article pages, asked once for their thumbnail. The
 * thumbnail URL arrives at onThumbUrl and is posted to the main looper with the last finished URL.
 */
package com.quamelia.zjy.helper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.support.AppUtil;
import com.quamelia.zjy.support.StatsHelper;

public class PageWebViewClient extends WebViewClient implements ThumbListener {
    private static final String TAG = PageWebViewClient.class.getSimpleName();

    String currentUrl;
    private boolean thumbRequested;
    WebPageCallback callback;
    private boolean loginSent;

    public PageWebViewClient(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation loads in this same view; returning true stops the URL from being handed
        // elsewhere.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted();

        // Reset at each page start so each page can request its thumbnail once.
        thumbRequested = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // loginSent is never reset, so for this client's lifetime only the first login page finish
        // sends the login URL.
        if (AppUtil.isLoginPage(url) && !loginSent) {
            UserInfo userInfo = AppPrefs.loadUserInfo();
            String pushToken = StatsHelper.getPushToken();
            // All profile values and the push token are URL-encoded; check is the md5 of unionId,
            // the app id string and headImgUrl joined with no separator.
            String loginUrl = "https://login-host.example/app/user/login.html?" + String.format("unionid=%s&openid=%s&nickname=%s&headimgurl=%s&sex=%s&language=zh_CN" +
                            "&city=%s&province=%s&country=%s&appid=%s&device_token=%s&check=%s",
                    Uri.encode(userInfo.unionId), Uri.encode(userInfo.openId), Uri.encode(userInfo.nickName), Uri.encode(userInfo.headImgUrl), Uri.encode(userInfo.sex), Uri.encode(userInfo.city),
                    Uri.encode(userInfo.province), Uri.encode(userInfo.country), "YOUR_WX_APP_ID", Uri.encode(pushToken), AppUtil.md5(userInfo.unionId + "YOUR_WX_APP_ID" + userInfo.headImgUrl));
            view.loadUrl(loginUrl);

            loginSent = true;
        } else {
            currentUrl = url;

            if (AppUtil.isInviteOrArticleUrl(url)) {
                if (!thumbRequested) {
                    // Asks the page for the src of its first element with class thumbnail and
                    // passes it to getThumbImgUrl, exposed as window.android.
                    view.loadUrl("javascript:window.android.getThumbImgUrl(document.getElementsByClassName('thumbnail')[0].src);");
                    thumbRequested = true;
                }
            } else {
                callback.onNonShareablePage(url);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onPageError(failingUrl);
    }

    @Override
    public final void onThumbUrl(final String thumbUrl) {
        // The callback runs on the UI thread whatever thread calls this; currentUrl is read when
        // the runnable runs, not when it is posted.
        Looper looper = AppContext.getInstance().getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onShareInfo(currentUrl, thumbUrl);
            }
        });
    }
}
