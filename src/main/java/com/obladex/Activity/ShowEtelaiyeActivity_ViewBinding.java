/*
 * Assigns the activity's title, createdAt and webview fields from views looked up by id, and
 * unbind sets those fields back to null. The single-argument constructor searches the activity's
 * window decor view.
 */
package com.obladex.Activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obladex.R;

public class ShowEtelaiyeActivity_ViewBinding implements Unbinder {
  private ShowEtelaiyeActivity target;

  @UiThread
  public ShowEtelaiyeActivity_ViewBinding(ShowEtelaiyeActivity target) {
    // Uses the window's decor view as the root in which the ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowEtelaiyeActivity_ViewBinding(ShowEtelaiyeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source or the view is not of the
    // given class.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.created_at, "field 'createdAt'", TextView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    ShowEtelaiyeActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.createdAt = null;
    target.webview = null;
  }
}
