package com.quamelia.zjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamelia.zjy.helper.JsBridge;

/**
 * 网页通过 JsBridge 发来的分享和退出登录
 */
class ShareReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    ShareReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JsBridge.LOCAL_BROADCAST_SHARE_FROM_WEB_ACTION.equals(intent.getAction())) {
            // As in JsBridge.callShare, the first field of the content is the image to share.
            activity.shareImageUrl = intent.getStringExtra(JsBridge.KEY_SHARE_FROM_WEB_CONTENT).split(";")[0];
            activity.share();
        } else if (JsBridge.LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION.equals(intent.getAction())) {
            activity.logout();
        }
    }
}
