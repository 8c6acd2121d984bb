/*
 * Holds one partial wake lock in a synchronized lazy singleton. Callers acquire it through the
 * public wakeLock field. releaseWakeLock releases the lock and drops both the lock and the
 * singleton.
 */
package com.quamelia.zjy.helper;

import android.content.Context;
import android.os.PowerManager;

import com.quamelia.zjy.AppContext;

public class WakeLockHolder {
    private static final String TAG = WakeLockHolder.class.getSimpleName();
    private static WakeLockHolder instance;
    public PowerManager.WakeLock wakeLock = null;

    private WakeLockHolder(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The CPU stays running while the screen may turn off; the lock is created here but not
        // acquired.
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "zjy recommendation");
    }

    public static WakeLockHolder getInstance() {
        synchronized (WakeLockHolder.class) {
            if (instance == null) {
                instance = new WakeLockHolder(AppContext.getInstance());
            }
            return instance;
        }
    }

    /**
     * Callers should acquire before calling this, because releasing a reference-counted lock that
     * is not held throws.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // The next getInstance makes a new lock for the next holder.
        instance = null;
    }
}
