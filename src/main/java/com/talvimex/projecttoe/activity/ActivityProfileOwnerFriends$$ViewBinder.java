/*
 * Looks up the two views the friends screen needs in the given source and stores them in the
 * activity's fields, returning an unbinder that can clear them later. bind finds each id with
 * findRequiredView and then casts it with castView. InnerUnbinder keeps the target until unbind
 * runs. unbind nulls both view fields and then drops the target, so a second call throws.
 */
package com.talvimex.projecttoe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityProfileOwnerFriends$$ViewBinder<T extends ActivityProfileOwnerFriends> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.list_group_members, "field 'listGroupMembers'");
    target.listGroupMembers = (RecyclerView) finder.castView(view, R.id.list_group_members, "field 'listGroupMembers'");
    view = (View) finder.findRequiredView(source, R.id.users_progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.users_progressBar, "field 'progressBar'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an InnerUnbinder subclass that clears further fields in
   * its unbind(T) override.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityProfileOwnerFriends> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target doubles as the "already unbound" flag, because the public unbind clears it
      // after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listGroupMembers = null;
      target.progressBar = null;
    }
  }
}
