/*
 * Exposes methods that page JavaScript can call; they run on a WebView background thread, not the
 * main thread. The calls become image preloads, a ThumbListener callback, or local broadcasts that
 * carry share content or a logout request to receivers in the app.
 */
package com.quamelia.zjy.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.support.ImageLoaderUtil;

public final class JsBridge {
    public static final String LOCAL_BROADCAST_SHARE_FROM_WEB_ACTION = "com.quamelia.earnmoney.sharefromweb";
    public static final String LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION = "com.quamelia.earnmoney.logoutfromweb";
    public static final String KEY_SHARE_FROM_WEB_CONTENT = "share_from_web";
    private ThumbListener thumbListener;

    public JsBridge(ThumbListener thumbListener) {
        this.thumbListener = thumbListener;
    }

    @JavascriptInterface
    public final void getThumbImgUrl(String imgUrl) {
        // The image loads only if it is not cached yet; the listener gets the URL either way.
        if (!ImageLoaderUtil.isCached(imgUrl)) {
            ImageLoaderUtil.loadImage(imgUrl);
        }
        thumbListener.onThumbUrl(imgUrl);
    }

    @JavascriptInterface
    public final void callShare(String content) {
        // The first semicolon-separated field is treated as an image URL and preloaded, so
        // "a.jpg;title" loads a.jpg. The whole string is broadcast unchanged.
        String[] dataArray = content.split(";");
        ImageLoaderUtil.loadImage(dataArray[0]);
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_SHARE_FROM_WEB_ACTION);
        intent.putExtra(KEY_SHARE_FROM_WEB_CONTENT, content);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }

    @JavascriptInterface
    public final void logout() {
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
