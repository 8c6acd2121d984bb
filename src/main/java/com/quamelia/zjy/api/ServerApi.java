/*
 * Fetches text from the app's server through Volley and turns the JSON answers into the domain
 * list, the version info and the user profile. Every call goes through get, which appends a path
 * to the "zjy.server" address and queues a StringRequest on one lazily started queue with no
 * cache. It then blocks on a RequestFuture until the body or an error arrives. Waiting errors
 * become AppException through fromException, and malformed or incomplete JSON becomes AppException
 * through fromParseError. refreshDomains runs on a thread of its own, while the other two calls
 * block their caller.
 */
package com.quamelia.zjy.api;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.quamelia.zjy.AppException;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.bean.VersionInfo;
import com.quamelia.zjy.helper.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutionException;

/**
 * The app's server. Its address is the system property "zjy.server", by default the app's own host.
 * The blocking calls wait for Volley, which answers on the main thread: call them from a worker thread.
 */
public final class ServerApi {
    /**
     * One queue is shared by all calls and is created on first use by queue().
     */
    private static RequestQueue queue;

    /**
     * This is synchronized so that two threads arriving first at the same moment can't each build
     * and start a queue. With NoCache, every request goes to the network.
     */
    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    private static String get(String path) throws AppException {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The property is read on each call, so changing it, as the tests do, redirects the next
        // request. The future acts as both the listener and the error listener, so future.get
        // either returns the body or throws an ExecutionException that wraps the Volley error.
        queue().add(new StringRequest(System.getProperty("zjy.server", "https://app.example") + path, future, future));
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt while waiting and a failed request both leave as AppException, and
            // fromException chooses the kind.
            throw AppException.fromException(e);
        }
    }

    /**
     * Fetches the domain list in the background and saves it; a failure keeps the saved list.
     */
    public static void refreshDomains() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing into a JSONArray first means only a well-formed array replaces the
                    // saved list. What gets saved is the array serialized again, not the raw body.
                    AppPrefs.saveDomains(new JSONArray(get("/api/domains")).toString());
                } catch (AppException | JSONException e) {
                }
            }
        }).start();
    }

    public static VersionInfo fetchVersionInfo() throws AppException {
        try {
            JSONObject json = new JSONObject(get("/api/version"));
            VersionInfo versionInfo = new VersionInfo();
            // getInt, getString and getBoolean throw JSONException when a key is missing or has
            // the wrong type. So an answer that lacks any of the four fields fails as a parse
            // error instead of returning partial info.
            versionInfo.versionCode = json.getInt("versionCode");
            versionInfo.description = json.getString("description");
            versionInfo.downloadUrl = json.getString("downloadUrl");
            versionInfo.needDownload = json.getBoolean("needDownload");
            return versionInfo;
        } catch (JSONException e) {
            throw AppException.fromParseError(e);
        }
    }

    /**
     * Exchanges WeChat's auth code for the user's profile at the sign-in service.
     */
    public static UserInfo fetchUserInfo(String code) throws AppException {
        try {
            // Uri.encode escapes the code, so characters such as & or = can't break the query
            // string.
            JSONObject json = new JSONObject(get("/api/wx_login?code=" + Uri.encode(code)));
            UserInfo userInfo = new UserInfo();
            // openid and unionid are required and throw when absent. Every field after them uses
            // optString, which gives an empty string for a missing key.
            userInfo.openId = json.getString("openid");
            userInfo.unionId = json.getString("unionid");
            userInfo.accessToken = json.optString("access_token");
            userInfo.nickName = json.optString("nickname");
            userInfo.sex = json.optString("sex");
            userInfo.headImgUrl = json.optString("headimgurl");
            userInfo.city = json.optString("city");
            userInfo.province = json.optString("province");
            userInfo.country = json.optString("country");
            return userInfo;
        } catch (JSONException e) {
            throw AppException.fromParseError(e);
        }
    }
}
