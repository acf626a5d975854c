/*
 * Binds the groups activity's single list field to the view with the groups list id and returns a
 * one-shot unbinder. bind looks up the required view, casts it and stores it on the target; unbind
 * clears that field and forgets the target, so a second call throws IllegalStateException.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityProfileOwnerSupportGroups$$ViewBinder<T extends ActivityProfileOwnerSupportGroups> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.groups_list, "field 'groupsList'");
    target.groupsList = finder.castView(view, R.id.groups_list, "field 'groupsList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityProfileOwnerSupportGroups> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means unbind already ran once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.groupsList = null;
    }
  }
}
