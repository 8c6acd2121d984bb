/*
 * A WebView subclass with only the constructor that layout inflation calls, and no behavior of its
 * own.
 */
package com.quamelia.zjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示应用网页的 WebView
 */
public class WebContainer extends WebView {
    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
