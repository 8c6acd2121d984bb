/*
 * Binds StartActivity's one field, mLoginWithWechat, by its resource id with the same required
 * lookup and cast as the main screen's binder, and clears it again on unbind.
 */
package com.quamelia.zjy.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class StartActivity$$ViewBinder implements ViewBinder<StartActivity> {
  @Override public void bind(Finder finder, final StartActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131492954, "field 'mLoginWithWechat'");
    target.mLoginWithWechat = finder.castView(view, 2131492954, "field 'mLoginWithWechat'");
  }

  @Override public void unbind(StartActivity target) {
    target.mLoginWithWechat = null;
  }
}
