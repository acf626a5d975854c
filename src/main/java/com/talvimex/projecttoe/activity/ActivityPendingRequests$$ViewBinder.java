/*
 * Binds an ActivityPendingRequests to its layout: bind finds the pending-requests list, progress
 * bar and empty-state text by resource id, casts them into the activity's fields, and returns an
 * unbinder that sets those three fields back to null.
 */
package com.talvimex.projecttoe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityPendingRequests$$ViewBinder<T extends ActivityPendingRequests> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so a layout
    // without any of the three views cannot be bound.
    view = finder.findRequiredView(source, R.id.pending_requests_list, "field 'pendingRequestsListRecyclerView'");
    target.pendingRequestsListRecyclerView = finder.castView(view, R.id.pending_requests_list, "field 'pendingRequestsListRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.no_note_txt, "field 'noPendingRequestText'");
    target.noPendingRequestText = finder.castView(view, R.id.no_note_txt, "field 'noPendingRequestText'");
    return unbinder;
  }

  /**
   * Protected so a binder for a subclass can return its own InnerUnbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityPendingRequests> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is cleared after the first call, which makes a repeated unbind throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear the same three fields that bind assigns.
     */
    protected void unbind(T target) {
      target.pendingRequestsListRecyclerView = null;
      target.progressBar = null;
      target.noPendingRequestText = null;
    }
  }
}
