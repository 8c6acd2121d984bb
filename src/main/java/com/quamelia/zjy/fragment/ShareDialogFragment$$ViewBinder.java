/*
 * Connects ShareDialogFragment's two share rows to views in the inflated layout, and clears both
 * references on unbind. ButterKnife.bind runs this, so the fields are set before the fragment uses
 * them.
 */
package com.quamelia.zjy.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ShareDialogFragment$$ViewBinder implements ViewBinder<ShareDialogFragment> {
  @Override public void bind(Finder finder, final ShareDialogFragment target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the id is absent, so a layout without this row
    // fails at bind time.
    view = finder.findRequiredView(source, 2131492955, "field 'mShareToFriend'");
    target.mShareToFriend = finder.castView(view, 2131492955, "field 'mShareToFriend'");
    view = finder.findRequiredView(source, 2131492956, "field 'mShareToCircle'");
    target.mShareToCircle = finder.castView(view, 2131492956, "field 'mShareToCircle'");
  }

  @Override public void unbind(ShareDialogFragment target) {
    target.mShareToFriend = null;
    target.mShareToCircle = null;
  }
}
