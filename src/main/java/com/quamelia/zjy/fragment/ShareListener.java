/*
 * Callback for the two share choices, with one method per choice.
 */
package com.quamelia.zjy.fragment;

public interface ShareListener {
    void onShareToFriend();
    void onShareToCircle();
}
