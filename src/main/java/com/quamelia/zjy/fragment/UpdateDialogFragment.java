/*
 * Shows a dialog with no title bar, the stored update description and two buttons. onCreateView
 * binds the views and takes the text from AppPrefs.loadVersionInfo. onClick starts the update
 * through AppForegroundChecker only for confirm, and closes the dialog for any button. Resume and
 * pause report the page to StatsHelper.
 */
package com.quamelia.zjy.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamelia.zjy.R;
import com.quamelia.zjy.bean.VersionInfo;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.support.AppForegroundChecker;
import com.quamelia.zjy.support.StatsHelper;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = UpdateDialogFragment.class.getSimpleName();

    @Bind(R.id.cancel)
    Button mCancel;
    @Bind(R.id.confirm)
    Button mConfirm;
    @Bind(R.id.description)
    TextView mDescription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        ButterKnife.bind(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        // If no version record was saved, description defaults to an empty string, so the text
        // view shows nothing rather than null.
        VersionInfo versionInfo = AppPrefs.loadVersionInfo();
        mDescription.setText(versionInfo.description);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        StatsHelper.onPageStart("update_dialog");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog closes whenever the fragment pauses, without throwing if state was already
        // saved.
        dismissAllowingStateLoss();

        StatsHelper.onPageEnd("update_dialog");
    }

    @Override
    public void onClick(View v) {
        // Only confirm starts the update; cancel and any other id fall through to the dismiss
        // below.
        switch (v.getId()) {
            case R.id.confirm:
                AppForegroundChecker.startUpdate();
                break;
            default:
        }

        dismissAllowingStateLoss();
    }
}
