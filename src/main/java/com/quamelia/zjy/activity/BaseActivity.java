/*
 * Base screen that reports each resume and pause to StatsHelper. It also keeps its own destroyed
 * flag, which onDestroy sets, so isDestroyed still gives an answer below API 17, where the
 * framework method does not exist.
 */
package com.quamelia.zjy.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamelia.zjy.support.StatsHelper;

public class BaseActivity extends AppCompatActivity {
    private boolean destroyed;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
        StatsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsHelper.onPause(this);
	}

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        // Below API 17, the flag set in onDestroy answers instead of the framework method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return destroyed;
        return super.isDestroyed();
    }
}
