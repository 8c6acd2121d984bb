/*
 * Callback that DragableShareButton invokes on a tap that did not turn into a drag.
 */
package com.quamelia.zjy.view;

public interface OnShareClickListener {
    void onShareClick();
}
