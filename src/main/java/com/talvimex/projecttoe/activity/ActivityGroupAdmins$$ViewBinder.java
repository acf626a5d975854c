/*
 * Binds the four views of the group admins screen: each id is looked up as a required view through
 * the Finder, cast, and stored in the matching field of the target. The returned unbinder later
 * sets those same fields back to null.
 */
package com.talvimex.projecttoe.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityGroupAdmins$$ViewBinder<T extends ActivityGroupAdmins> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_group_admins, "field 'listGroupAdmins'");
    target.listGroupAdmins = finder.castView(view, R.id.list_group_admins, "field 'listGroupAdmins'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progressbar_loading_admins, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.progressbar_loading_admins, "field 'progressBarLoading'");
    view = finder.findRequiredView(source, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    target.autoCompleteSearch = finder.castView(view, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return its own InnerUnbinder subclass, which can then
   * clear extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityGroupAdmins> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding works only once: target is cleared after the fields are nulled, so a second call
     * finds it null and throws instead of touching the activity again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the four fields that bind assigned, so the activity keeps no references to its
     * views after unbinding.
     */
    protected void unbind(T target) {
      target.listGroupAdmins = null;
      target.swipeRefreshLayout = null;
      target.progressBarLoading = null;
      target.autoCompleteSearch = null;
    }
  }
}
