// Stand-in for Umeng push (com.umeng.message), a service that can't run here: enable() registers this
// device with a new random token, which getRegistrationId() then returns ("" before that).
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public final class PushAgent {
    private static PushAgent instance;
    private String registrationId = "";

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Umeng counts the app's starts for push; there is nothing to count here. */
    public void onAppStart() {
    }

    public void enable() {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
