/*
 * Entry screen. On creation it starts the version-check service when AppPrefs asks for it,
 * schedules the app's tasks and creates the WeChat API. Each resume refreshes domains and runs
 * clearDataOnce. When the user is logged in, it hides the login button, starts push and, after
 * 1200 ms, opens MainActivity and finishes. Otherwise, tapping the button sends a WeChat
 * authorization request.
 */
package com.quamelia.zjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.R;
import com.quamelia.zjy.api.ServerApi;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.helper.WxApiHolder;
import com.quamelia.zjy.service.CheckNewVersionService;
import com.quamelia.zjy.support.AppUtil;
import com.quamelia.zjy.support.StatsHelper;

public class StartActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = StartActivity.class.getSimpleName();

    @Bind(R.id.login_with_wechat_bt) Button mLoginWithWechat;
	
	private IWXAPI wxApi;
	private long lastBackPressTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
        ButterKnife.bind(this);

        if (AppPrefs.shouldCheckVersion()) {
            startService(new Intent(this, CheckNewVersionService.class));
        }
		AppUtil.scheduleAllTasks(getApplicationContext());

		// Register to wechat api first.
		wxApi = WxApiHolder.createApi(this);
        // The listener is attached only if the user is logged out at creation time.
        if (!AppPrefs.isLoggedIn()) mLoginWithWechat.setOnClickListener(this);
	}

    @Override
    protected void onResume() {
        super.onResume();

        ServerApi.refreshDomains();
        AppPrefs.clearDataOnce();
        // This check runs on every resume, so a login that completes while this screen is in the
        // background still leads to MainActivity once it returns.
        if (AppPrefs.isLoggedIn()) {
            mLoginWithWechat.setVisibility(View.GONE);
            StatsHelper.initPush(); // User has already logged in, so init push now.
            mLoginWithWechat.postDelayed(new Runnable() {
                @Override public void run() {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed runnable does not touch the button, so clearing it here does not break the
        // pending hand-off.
        mLoginWithWechat.destroyDrawingCache();
        mLoginWithWechat = null;
    }

    // Launch wechat.
	@Override
	public void onClick(View v) {
		// Offline, only a toast is shown. Otherwise the request asks for the snsapi_userinfo
		// scope, and WeChat OAuth returns the "zjy_login" state in its response.
		if (!AppUtil.isNetworkAvailable()) {
			Toast.makeText(AppContext.getInstance(),
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "zjy_login";
			wxApi.sendReq(req);	
		}
    }
	
	@Override
    public void onBackPressed() {
        // Double check for press back to exit
        if (AppUtil.isExpired(lastBackPressTime)) {
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
}
