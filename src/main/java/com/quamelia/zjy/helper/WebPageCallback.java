/*
 * Events PageWebViewClient reports about a page: share info, a page that can't be shared, load
 * start and load error.
 */
package com.quamelia.zjy.helper;

public interface WebPageCallback {
    void onShareInfo(String pageUrl, String thumbUrl);

    void onNonShareablePage(String pageUrl);

    void onPageStarted();

    void onPageError(String errorUrl);
}
