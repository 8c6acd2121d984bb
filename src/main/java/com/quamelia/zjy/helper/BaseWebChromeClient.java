/*
 * Passes each page title, with the view's URL, to a TitleListener, and routes file-chooser
 * requests from pages into two overridable hooks. onShowFileChooser and the three openFileChooser
 * signatures used by older WebViews each reduce to one hook, and the base hooks do nothing.
 */
package com.quamelia.zjy.helper;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebChromeClient extends WebChromeClient {
    public TitleListener mListener;

    public BaseWebChromeClient(TitleListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // mListener must be non-null; the title is paired with the URL the view currently holds.
        mListener.onTitleReceived(view.getUrl(), title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        startFileChooserForLollipop(filePathCallback, fileChooserParams);
        // Returning true claims the request, which leaves filePathCallback for the hook to answer.
        return true;
    }

    /**
     * acceptType and capture are dropped in all three overloads; only the callback reaches the
     * hook.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        startFileChooserForPreVersion(uploadFile);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        startFileChooserForPreVersion(uploadFile);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        startFileChooserForPreVersion(uploadFile);
    }

    public void startFileChooserForLollipop(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

    }

    public void startFileChooserForPreVersion(ValueCallback<Uri> uri) {

    }
}
