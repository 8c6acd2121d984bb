/*
 * Runs one version check on IntentService's worker thread. It fetches the server's version, saves
 * it and then the check time, and the service stops itself once the intent is handled.
 */
package com.quamelia.zjy.service;

import android.app.IntentService;
import android.content.Intent;

import com.quamelia.zjy.AppException;
import com.quamelia.zjy.api.ServerApi;
import com.quamelia.zjy.helper.AppPrefs;

/**
 * 检查新版本，保存版本信息和检查时间，完成后自行停止
 */
public class CheckNewVersionService extends IntentService {
    public CheckNewVersionService() {
        super("CheckNewVersionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The blocking fetch is allowed here because onHandleIntent runs off the main thread.
            AppPrefs.saveVersionInfo(ServerApi.fetchVersionInfo());
            AppPrefs.saveLastCheckTime();
        } catch (AppException e) {
            // Nothing is saved, so the next start checks again.
        }
    }
}
