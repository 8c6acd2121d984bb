/*
 * Looks up eight views by resource id in the source that ButterKnife passes and stores each in the
 * matching field of a MainActivity. unbind sets the same eight fields back to null. bind has to
 * run before the activity touches any of these fields. After unbind the activity no longer refers
 * to those views.
 */
package com.quamelia.zjy.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class MainActivity$$ViewBinder implements ViewBinder<MainActivity> {
  /**
   * Every lookup is required. If an id is missing from source, findRequiredView fails with an
   * error that names the field from the description string. castView fails the same way when the
   * view's type doesn't fit the field.
   */
  @Override public void bind(Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131492945, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, 2131492945, "field 'mWebContainer'");
    view = finder.findRequiredView(source, 2131492947, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, 2131492947, "field 'mLoadingView'");
    view = finder.findRequiredView(source, 2131492949, "field 'mShareButton'");
    target.mShareButton = finder.castView(view, 2131492949, "field 'mShareButton'");
    view = finder.findRequiredView(source, 2131492950, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, 2131492950, "field 'mBackButton'");
    view = finder.findRequiredView(source, 2131492952, "field 'mShareButtonTopRight'");
    target.mShareButtonTopRight = finder.castView(view, 2131492952, "field 'mShareButtonTopRight'");
    view = finder.findRequiredView(source, 2131492908, "field 'mTitle'");
    target.mTitle = finder.castView(view, 2131492908, "field 'mTitle'");
    view = finder.findRequiredView(source, 2131492948, "field 'mLoadingFailView'");
    target.mLoadingFailView = finder.castView(view, 2131492948, "field 'mLoadingFailView'");
    view = finder.findRequiredView(source, 2131492946, "field 'mHeaderOfArticle'");
    target.mHeaderOfArticle = finder.castView(view, 2131492946, "field 'mHeaderOfArticle'");
  }

  /**
   * Clears exactly the fields that bind sets, so a field added to bind needs a matching line here.
   */
  @Override public void unbind(MainActivity target) {
    target.mWebContainer = null;
    target.mLoadingView = null;
    target.mShareButton = null;
    target.mBackButton = null;
    target.mShareButtonTopRight = null;
    target.mTitle = null;
    target.mLoadingFailView = null;
    target.mHeaderOfArticle = null;
  }
}
