/*
 * Receives WeChat's callbacks: the SDK's handleIntent reads the launching intent and calls onReq
 * or onResp. A successful sign-in response passes its auth code to LoginTask, which fetches the
 * profile off the main thread. LoginTask then saves the profile, enables push and opens
 * MainActivity. A successful share is counted using the page and scene stored beforehand in the
 * static fields. The activity finishes after handling a callback, or at once when handleIntent
 * returns false.
 */
package com.quamelia.zjy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.AppException;
import com.quamelia.zjy.R;
import com.quamelia.zjy.activity.MainActivity;
import com.quamelia.zjy.api.ServerApi;
import com.quamelia.zjy.bean.UserInfo;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.helper.WxApiHolder;
import com.quamelia.zjy.support.StatsHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：登录授权和分享结果
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The page shared last, and its scene: 1 circle, 2 friend. */
    public static String shareUrl;
    /**
     * Static because a fresh instance of this activity receives the share result, so the values
     * are set elsewhere before WeChat is called.
     */
    public static int shareScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WxApiHolder.createApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sign-in and share responses are told apart by type, since only SendAuth.Resp carries an
        // auth code.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Returns without finishing, so the activity stays until LoginTask's onPostExecute
                // finishes it.
                new LoginTask().execute(((SendAuth.Resp) resp).code);
                return;
            }
            // A cancelled, denied or failed sign-in all end with the same failure toast.
            Toast.makeText(AppContext.getInstance(), R.string.login_fail, Toast.LENGTH_SHORT).show();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Any scene other than 1 is logged as a share to a friend.
            StatsHelper.onEvent(this, shareScene == 1 ? "share_to_wechat_circle_success" : "share_to_wechat_friend_success", shareUrl);
        }
        finish();
    }

    /**
     * Exchanges the auth code for the user's profile and signs in with it.
     */
    private class LoginTask extends AsyncTask<String, Void, UserInfo> {
        @Override
        protected UserInfo doInBackground(String... codes) {
            try {
                // Runs on AsyncTask's background thread, which the blocking fetch requires. Any
                // AppException turns into null, which onPostExecute reports as a failed sign-in.
                return ServerApi.fetchUserInfo(codes[0]);
            } catch (AppException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            if (userInfo == null) {
                Toast.makeText(AppContext.getInstance(), R.string.login_fail, Toast.LENGTH_SHORT).show();
            } else {
                // The profile is saved first, so it is already stored when push is enabled and
                // MainActivity starts.
                AppPrefs.saveUserInfo(userInfo);
                StatsHelper.initPush();
                Toast.makeText(AppContext.getInstance(), R.string.login_success, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
            }
            finish();
        }
    }
}
