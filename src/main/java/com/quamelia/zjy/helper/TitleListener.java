/*
 * Receives each page title from BaseWebChromeClient, together with the URL of that view.
 */
package com.quamelia.zjy.helper;

public interface TitleListener {
    void onTitleReceived(String url, String title);
}
