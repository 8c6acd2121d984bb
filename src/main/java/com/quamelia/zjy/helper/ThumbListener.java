/*
 * Receives a thumbnail image URL; JsBridge calls it and PageWebViewClient implements it.
 */
package com.quamelia.zjy.helper;

public interface ThumbListener {
    void onThumbUrl(String url);
}
