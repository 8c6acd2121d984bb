// Stand-in for the WeChat SDK (com.tencent.mm.sdk). WeChat is the sign-in and share host and can't run
// here: sendReq keeps each request in SENT, and handleIntent reads WeChat's answer from the extras of
// the intent that starts the app's WXEntryActivity:
//   "wx_answer"   "auth" (a SendAuth.Resp) or "share" (a SendMessageToWX.Resp)
//   "wx_err_code" the answer's error code (0, BaseResp.ErrCode.ERR_OK, when it succeeded)
//   "wx_code"     the auth code of a sign-in answer
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    /** Every request sent to WeChat, oldest first. */
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return SENT.add(req);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String answer = intent.getStringExtra("wx_answer");
                BaseResp resp;
                if ("auth".equals(answer)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    resp = auth;
                } else if ("share".equals(answer)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
