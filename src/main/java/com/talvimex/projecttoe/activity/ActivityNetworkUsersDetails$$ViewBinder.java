/*
 * Binds an ActivityNetworkUsersDetails to its layout: bind finds the member list and progress bar
 * by resource id, casts them into the activity's fields, and returns an unbinder that sets the
 * same fields to null again.
 */
package com.talvimex.projecttoe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityNetworkUsersDetails$$ViewBinder<T extends ActivityNetworkUsersDetails> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so
    // binding stops here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.list_group_members, "field 'listGroupMembers'");
    target.listGroupMembers = finder.castView(view, R.id.list_group_members, "field 'listGroupMembers'");
    view = finder.findRequiredView(source, R.id.users_progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.users_progressBar, "field 'progressBar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityNetworkUsersDetails> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Clearing target after the first call makes a second unbind throw instead of running twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear exactly the fields that bind assigns.
     */
    protected void unbind(T target) {
      target.listGroupMembers = null;
      target.progressBar = null;
    }
  }
}
