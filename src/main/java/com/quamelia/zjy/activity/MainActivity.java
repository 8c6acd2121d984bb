/*
 * Hosts the app's web view and switches the native views around it (loading, failure, header and
 * share buttons) as the PageWebViewClient reports page events through the WebPageCallback methods.
 * Those callbacks record currentUrl and shareImageUrl, while onTitleReceived caches titles by URL.
 * share() combines these values into a WeChat webpage message. File-chooser requests from the
 * chrome client use request code 1 and finish in onActivityResult. A local broadcast receiver for
 * the JsBridge share and logout actions is registered in onCreate and unregistered in onDestroy.
 */
package com.quamelia.zjy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.message.PushAgent;
import com.quamelia.zjy.AppContext;
import com.quamelia.zjy.R;
import com.quamelia.zjy.api.ServerApi;
import com.quamelia.zjy.fragment.ShareDialogFragment;
import com.quamelia.zjy.fragment.ShareListener;
import com.quamelia.zjy.fragment.UpdateDialogFragment;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.helper.BaseWebChromeClient;
import com.quamelia.zjy.helper.JsBridge;
import com.quamelia.zjy.helper.PageWebViewClient;
import com.quamelia.zjy.helper.TitleListener;
import com.quamelia.zjy.helper.WebPageCallback;
import com.quamelia.zjy.helper.WxApiHolder;
import com.quamelia.zjy.support.AppForegroundChecker;
import com.quamelia.zjy.support.AppUtil;
import com.quamelia.zjy.support.ImageLoaderUtil;
import com.quamelia.zjy.support.StatsHelper;
import com.quamelia.zjy.view.DragableShareButton;
import com.quamelia.zjy.view.OnShareClickListener;
import com.quamelia.zjy.view.WebContainer;
import com.quamelia.zjy.wxapi.WXEntryActivity;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements TitleListener, WebPageCallback, OnShareClickListener {
	static final String LOG_TAG = MainActivity.class.getSimpleName();
	
	/**
	 * ButterKnife fills these views in onCreate, so they are null until bind has run.
	 */
	@Bind(R.id.web_view) WebContainer mWebContainer;
	@Bind(R.id.loading_view) LinearLayout mLoadingView;
	@Bind(R.id.share_button) DragableShareButton mShareButton;
	@Bind(R.id.back_button) ImageView mBackButton;
	@Bind(R.id.share_button_top_right) ImageView mShareButtonTopRight;
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.loading_fail_view) LinearLayout mLoadingFailView;
    @Bind(R.id.header_of_article) LinearLayout mHeaderOfArticle;
	
	private PageWebViewClient webViewClient;
    private BaseWebChromeClient chromeClient;
	/**
	 * URL of the page currently shown. It is set on start or restore and again by each successful
	 * page callback, and back handling, retry, sharing and saved state all read it.
	 */
	String currentUrl;
	/**
	 * Image from the last onShareInfo call. It is not cleared when a non-shareable page loads.
	 */
	String shareImageUrl;
	
	private long lastBackPressTime;
    /**
     * Page titles keyed by exact URL. Only URLs accepted by isZjyUrl are stored, and entries are
     * never removed.
     */
    private HashMap<String, String> titles;
    private ShareReceiver shareReceiver;

	/**
	 * Pending chooser callbacks, one for the Lollipop path and one for the older path. Each is
	 * cleared after it is used or after the picker is cancelled.
	 */
	ValueCallback filePathCallback;
	ValueCallback filePathCallbackLegacy;
	IWXAPI wxApi;
	/**
	 * Rebuilt on each share() call and read later by the dialog's listener callbacks.
	 */
	WXMediaMessage wxMessage;

	// Clears the login and returns to the start screen.
	void logout() {
		AppPrefs.clearUserInfo();
		startActivity(new Intent(this, StartActivity.class));
		Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.logout_success), Toast.LENGTH_LONG).show();
		finish();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ButterKnife.bind(this);
		wxApi = WxApiHolder.createApi(this);
		
		// Set webView
		webViewClient = new PageWebViewClient(this);
		// Both chooser paths start their picker with request code 1, so onActivityResult receives
		// the result for either one.
		chromeClient = new BaseWebChromeClient(this) {
			@Override
			public void startFileChooserForLollipop(ValueCallback callback, WebChromeClient.FileChooserParams file) {
				filePathCallback = callback;

				// FileChooserParams.createIntent exists only from Lollipop. On older versions
				// nothing is launched here, and the callback stays stored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = file.createIntent();
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void startFileChooserForPreVersion(ValueCallback callback) {
				filePathCallbackLegacy = callback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, MainActivity.this.getString(R.string.choose_file_title)), 1);
			}
		};
		String ua = mWebContainer.getSettings().getUserAgentString();
        // Appends a fixed token to the default user agent, so every request from this web view
        // carries it.
        ua += " YourBigFather";
        mWebContainer.getSettings().setUserAgentString(ua);
		mWebContainer.setWebViewClient(webViewClient);
		mWebContainer.setWebChromeClient(chromeClient);
		mWebContainer.getSettings().setAllowFileAccess(true);
		// Exposes JsBridge to page scripts as the global object "android". The bridge shares the
		// same PageWebViewClient.
		mWebContainer.addJavascriptInterface(new JsBridge(webViewClient), "android");
		// A fresh start loads the home page. After recreation, the activity reloads the URL that
		// onSaveInstanceState stored under "last_url".
		if (null == savedInstanceState) {
            mWebContainer.loadUrl("https://app.example");
            currentUrl = "https://app.example";
        } else {
            currentUrl = savedInstanceState.getString("last_url");
            mWebContainer.loadUrl(currentUrl);
        }

		// A "jump_to_url" extra loads over the page just requested, but only if isZjyUrl accepts
		// it. onNewIntent repeats this check for intents that arrive later.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String targetUrl = bundle.getString("jump_to_url");
			if (null != targetUrl && AppUtil.isZjyUrl(targetUrl)) {
				mWebContainer.loadUrl(targetUrl);
			}
		}
		
		titles = new HashMap<>();
		mShareButton.setOnShareClickListener(this);
		// Sends a synthetic back key through onKeyDown, so the on-screen button follows the same
		// history rules as the hardware key.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

        // Registered on the application context's LocalBroadcastManager. It must be unregistered
        // in onDestroy, or the manager keeps a reference to this activity.
        shareReceiver = new ShareReceiver(this);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction(JsBridge.LOCAL_BROADCAST_SHARE_FROM_WEB_ACTION);
        shareFilter.addAction(JsBridge.LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION);
        broadcastManager.registerReceiver(shareReceiver, shareFilter);
        
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (AppUtil.isNetworkAvailable()) {
				if (!AppUtil.isUserPage(currentUrl)) {
					if (mWebContainer.canGoBack()) {
						mWebContainer.goBack();
					} else {
						mWebContainer.loadUrl("https://app.example");
					}
					return true;
				}
			} else {
				mHeaderOfArticle.setVisibility(View.GONE);
				mLoadingFailView.setVisibility(View.VISIBLE);
				mShareButton.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.GONE);
				mLoadingFailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebContainer.loadUrl(currentUrl);
					}
				});
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onBackPressed() {
        // Double press to exit. The first press, or any press after isExpired reports the earlier
        // one stale, shows a toast and records the time. A second press in time schedules the
        // ACTION_COME_BACK alarm, finishes, and ends the process.
        if (AppUtil.isExpired(lastBackPressTime)) {
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppUtil.scheduleAlarm(AppUtil.ACTION_COME_BACK);
            finish();
            System.exit(0);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
        
        // Runs 4000 ms after every resume. The activity may be destroyed by then, hence the
        // isDestroyed check, and its state may already be saved, hence commitAllowingStateLoss.
        mWebContainer.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                if (!isDestroyed() && AppForegroundChecker.canShowUpdateDialog()) {
                    UpdateDialogFragment updateDialog = new UpdateDialogFragment();
                    getFragmentManager().beginTransaction().add(updateDialog, "update")
                            .commitAllowingStateLoss();
                }
            }
        }, 4000);
        // WebView timers are global to the process, so pausing in onPause and resuming here
        // affects every web view, not only this one.
        mWebContainer.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebContainer.pauseTimers();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated.
        outState.putString("last_url", currentUrl);
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onPageError(final String url) {
		mWebContainer.setVisibility(View.GONE);
		mLoadingFailView.setVisibility(View.VISIBLE);
		mShareButton.setVisibility(View.GONE);
		mHeaderOfArticle.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mLoadingFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebContainer.loadUrl(url);
			}
		});
	}

    @Override
    public void onPageStarted() {
        // Network images stay blocked while a page loads. onNonShareablePage and onShareInfo
        // unblock them once the page is shown.
        mWebContainer.getSettings().setBlockNetworkImage(true);
        mWebContainer.setVisibility(View.GONE);
        mHeaderOfArticle.setVisibility(View.GONE);
        mLoadingFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mShareButton.setVisibility(View.GONE);
    }
	
	@Override
	public void onNonShareablePage(final String url) {
		if (!AppUtil.isNetworkAvailable()) {
			onPageError(url);
		} else {
			updateHeaderBar(url);
			mWebContainer.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailView.setVisibility(View.GONE);

			currentUrl = url;
            String title = titles.get(currentUrl);
			mTitle.setText(title);
            mWebContainer.getSettings().setBlockNetworkImage(false);
		}
	}

	@Override
	public void onShareInfo(final String url, String imageUrl) {
		if (!AppUtil.isNetworkAvailable()) {
			onPageError(url);
		} else {
            ServerApi.refreshDomains();
			updateHeaderBar(url);
			mWebContainer.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailView.setVisibility(View.GONE);
			mShareButton.setVisibility(View.VISIBLE);

			currentUrl = url;
			shareImageUrl = imageUrl;
			
			String title = titles.get(currentUrl);
			mTitle.setText(title);
            mWebContainer.getSettings().setBlockNetworkImage(false);
		}
	}
	
	@Override
	public void onTitleReceived(String url, String title) {
		// Titles from URLs rejected by isZjyUrl are dropped, so such pages show no title.
		if (AppUtil.isZjyUrl(url)) {
			titles.put(url, title);
		}
	}

	@Override
	public void onShareClick() {
		share();
		StatsHelper.onEvent(this, "click_share_button");
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy, and the broadcast receiver is removed
        // last.
        mWebContainer.destroy();

        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(shareReceiver);       
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (null == intent || Activity.RESULT_OK != resultCode) {
				mWebContainer.loadUrl(currentUrl);
				filePathCallbackLegacy = null;
				filePathCallback = null;
				return;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (null != filePathCallbackLegacy) {
					filePathCallbackLegacy.onReceiveValue(intent.getData());
					filePathCallbackLegacy = null;
				}
			} else {
				if (null != filePathCallback) {
					filePathCallback.onReceiveValue(
							WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					filePathCallback = null;
				} else {
					mWebContainer.loadUrl(currentUrl);
				}
			}
		}
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			String targetUrl = bundle.getString("jump_to_url");
			if (null != targetUrl && AppUtil.isZjyUrl(targetUrl)) {
				mWebContainer.loadUrl(targetUrl);
			}
		}
	}

	/**
	 * The shared link is buildUrl(currentUrl), falling back to currentUrl when that result is
	 * empty. The title comes from the cache and may be null. Each dialog choice fetches the
	 * thumbnail at tap time, sends to the timeline or to a chat, then sets WXEntryActivity's
	 * static shareUrl and shareScene (1 for timeline, 2 for friend).
	 */
	void share() {
		WXWebpageObject webpage = new WXWebpageObject();
        String url = AppUtil.buildUrl(currentUrl);
        webpage.webpageUrl = TextUtils.isEmpty(url) ? currentUrl : url;
		wxMessage = new WXMediaMessage(webpage);
		wxMessage.title = titles.get(currentUrl);
		wxMessage.description = getResources().getString(R.string.share_description);

		ShareDialogFragment shareFragment = new ShareDialogFragment();
		shareFragment.listener = new ShareListener() {
			@Override
			public void onShareToCircle() {
				wxMessage.thumbData = ImageLoaderUtil.getThumbnailBytes(shareImageUrl);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = wxMessage;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
				
				WXEntryActivity.shareUrl = currentUrl;
				WXEntryActivity.shareScene = 1;

				StatsHelper.onEvent(MainActivity.this, "click_share_to_wechat_circle");
			}

			@Override
			public void onShareToFriend() {
				wxMessage.thumbData = ImageLoaderUtil.getThumbnailBytes(shareImageUrl);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = wxMessage;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
				
				WXEntryActivity.shareUrl = currentUrl;
				WXEntryActivity.shareScene = 2;

				StatsHelper.onEvent(MainActivity.this, "click_share_to_wechat_friend");
			}
		};
		getFragmentManager().beginTransaction().add(shareFragment, "share")
				.commitAllowingStateLoss();
	}

	/**
	 * The checks run in order and the first match wins. For example, a URL that is both a user
	 * page and a zjy URL takes the first branch. In that branch the back button is hidden, and the
	 * top-right button gets a listener that runs the page's menulist() but ends up INVISIBLE.
	 */
	private void updateHeaderBar(String url) {
		if (AppUtil.isUserPage(url)) {
			mHeaderOfArticle.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.INVISIBLE);
			mShareButtonTopRight.setVisibility(View.VISIBLE);
			mShareButtonTopRight.setImageResource(R.drawable.share_button_top_right_selector);
			mShareButtonTopRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebContainer.loadUrl("javascript:menulist()");
				}
			});
            mShareButtonTopRight.setVisibility(View.INVISIBLE);
		} else if (AppUtil.isInviteOrArticleUrl(url)) {
			mHeaderOfArticle.setVisibility(View.VISIBLE);
			mShareButtonTopRight.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
			mShareButtonTopRight.setImageResource(R.drawable.refresh_selector);
			mShareButtonTopRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
					StatsHelper.onEvent(MainActivity.this, "click_share_button_top_right");
				}
			});
		} else if (AppUtil.isZjyUrl(url)) {
			mHeaderOfArticle.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
			mShareButtonTopRight.setVisibility(View.INVISIBLE);
		} else {
            mHeaderOfArticle.setVisibility(View.GONE);
		}
	}
}
