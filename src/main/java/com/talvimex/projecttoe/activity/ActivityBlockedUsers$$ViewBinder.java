/*
 * Connects the four view fields of ActivityBlockedUsers to views found by layout id, and returns
 * an unbinder that later sets those fields to null. bind looks up each required view in source,
 * casts it to the field's type and assigns it, using the quoted field name in any error text.
 * createUnbinder lets a subclass supply its own unbinder. InnerUnbinder keeps the target until
 * unbind clears the fields.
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

public class ActivityBlockedUsers$$ViewBinder<T extends ActivityBlockedUsers> implements ViewBinder<T> {
  /**
   * Every view is required: a missing id makes findRequiredView fail with the quoted field
   * description, so no field is left null. castView checks the view against the field's declared
   * type.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ActivityBlockedUsers$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_group_members, "field 'listGroupMembers'");
    target.listGroupMembers = finder.castView(view, R.id.list_group_members, "field 'listGroupMembers'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.block_progressBar, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.block_progressBar, "field 'progressBarLoading'");
    view = finder.findRequiredView(source, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    target.autoCompleteSearch = finder.castView(view, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    return unbinder;
  }

  protected ActivityBlockedUsers$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ActivityBlockedUsers$$ViewBinder.InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityBlockedUsers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Setting target to null after the first unbind makes any repeat call throw, so the fields
      // are cleared at most once per bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listGroupMembers = null;
      target.swipeRefreshLayout = null;
      target.progressBarLoading = null;
      target.autoCompleteSearch = null;
    }
  }
}
