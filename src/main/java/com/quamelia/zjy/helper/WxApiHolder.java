/*
 * Creates an IWXAPI for the activity, registers the app id on it, and stores it in a static field,
 * replacing the previous one on each call.
 */
package com.quamelia.zjy.helper;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WxApiHolder {
    private static IWXAPI api;

    public static IWXAPI createApi(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        return api;
    }
}
