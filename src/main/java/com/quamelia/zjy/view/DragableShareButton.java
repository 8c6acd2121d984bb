/*
 * An image button that follows the finger when dragged. It reports a tap to its
 * OnShareClickListener only when the touch never became a drag. ACTION_DOWN records the raw
 * pointer position and the current translation. ACTION_MOVE switches to dragging once the movement
 * exceeds the system touch slop. ACTION_UP fires the listener only if no drag happened.
 */
package com.quamelia.zjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖动的分享按钮：拖动时跟随手指，没有拖动的点击才分享
 */
public class DragableShareButton extends ImageView {
    /**
     * The scaled touch slop, in pixels: how far the finger may wander before a touch counts as a
     * drag.
     */
    private final int touchSlop;
    private OnShareClickListener listener;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;

    public DragableShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, and
                // coordinates relative to the view would shift with every translation.
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once dragging is set it stays set until the next down, so the button keeps
                // following even if the finger comes back inside the slop. Example with a slop of
                // 8: a move of (6, 6) measures about 8.49 and starts a drag, while (5, 5) measures
                // about 7.07 and leaves the button still.
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // Adding the offset to the translation captured at down keeps the grabbed
                    // point under the finger instead of letting the button jump.
                    setTranslationX(startTranslationX + dx);
                    setTranslationY(startTranslationY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && listener != null) {
                    listener.onShareClick();
                }
                break;
            default:
        }
        // Returning true claims the whole gesture, so move and up events keep arriving.
        // ACTION_CANCEL falls to default, so a cancelled touch never shares.
        return true;
    }
}
