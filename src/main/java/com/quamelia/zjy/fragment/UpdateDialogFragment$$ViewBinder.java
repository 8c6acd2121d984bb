/*
 * Fills UpdateDialogFragment's cancel button, confirm button and description text from the
 * inflated layout. unbind sets all three to null so the fragment keeps no views.
 */
package com.quamelia.zjy.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class UpdateDialogFragment$$ViewBinder implements ViewBinder<UpdateDialogFragment> {
  @Override public void bind(Finder finder, final UpdateDialogFragment target, Object source) {
    View view;
    // Each lookup throws, naming the field, if its id is missing, so a layout lacking any of the
    // three fails during bind.
    view = finder.findRequiredView(source, 2131492958, "field 'mCancel'");
    target.mCancel = finder.castView(view, 2131492958, "field 'mCancel'");
    view = finder.findRequiredView(source, 2131492959, "field 'mConfirm'");
    target.mConfirm = finder.castView(view, 2131492959, "field 'mConfirm'");
    view = finder.findRequiredView(source, 2131492957, "field 'mDescription'");
    target.mDescription = finder.castView(view, 2131492957, "field 'mDescription'");
  }

  @Override public void unbind(UpdateDialogFragment target) {
    target.mCancel = null;
    target.mConfirm = null;
    target.mDescription = null;
  }
}
