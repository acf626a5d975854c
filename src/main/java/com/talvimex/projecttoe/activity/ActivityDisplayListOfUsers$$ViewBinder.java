/*
 * Binds the single ListView field of ActivityDisplayListOfUsers by resource id and returns an
 * unbinder that nulls it again. No click listener is installed here, so the unbinder holds only
 * target.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityDisplayListOfUsers$$ViewBinder<T extends ActivityDisplayListOfUsers> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Throws IllegalStateException if users_list is not under source, and castView throws if that
    // view is not a ListView.
    view = finder.findRequiredView(source, R.id.users_list, "field 'usersList'");
    target.usersList = (ListView) finder.castView(view, R.id.users_list, "field 'usersList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityDisplayListOfUsers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Calling unbind a second time throws, because target is null after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the only bound field and does nothing else, since bind set no listener.
     */
    protected void unbind(T target) {
      target.usersList = null;
    }
  }
}
