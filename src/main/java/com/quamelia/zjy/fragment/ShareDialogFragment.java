/*
 * Shows a dialog with no title bar and two share choices, and reports the tapped choice through a
 * ShareListener. onCreateView inflates the layout, binds both rows and makes the fragment their
 * click handler. onClick forwards the choice and closes the dialog. StatsHelper gets a page start
 * on resume and a page end on pause, under one page name.
 */
package com.quamelia.zjy.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamelia.zjy.R;
import com.quamelia.zjy.support.StatsHelper;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = ShareDialogFragment.class.getSimpleName();

    @Bind(R.id.share_to_friend)
    LinearLayout mShareToFriend;
    @Bind(R.id.share_to_circle)
    LinearLayout mShareToCircle;
    /**
     * Public so the host can set it; null is allowed, and a tap then only closes the dialog.
     */
    public ShareListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        ButterKnife.bind(this, view);
        // Must run while the view is created, before the dialog gets its content, because window
        // features can't be requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setup listeners
        mShareToCircle.setOnClickListener(this);
        mShareToFriend.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        StatsHelper.onPageStart("share_dialog");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog closes whenever the fragment pauses; the state-loss variant does not throw if
        // state was already saved.
        dismissAllowingStateLoss();

        StatsHelper.onPageEnd("share_dialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_friend:
                if (listener != null) {
                    listener.onShareToFriend();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.share_to_circle:
                if (listener != null) {
                    listener.onShareToCircle();
                }
                dismissAllowingStateLoss();
                break;
        }
    }
}
