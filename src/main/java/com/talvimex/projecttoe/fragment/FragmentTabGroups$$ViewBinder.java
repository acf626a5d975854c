/*
 * Binds three views of a FragmentTabGroups target, looked up by resource id from the Finder
 * source, and returns an unbinder that later sets those same fields back to null. The unbinder
 * holds the target only until its first unbind call, and a second call throws.
 */
package com.talvimex.projecttoe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class FragmentTabGroups$$ViewBinder<T extends com.talvimex.projecttoe.fragment.FragmentTabGroups> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each view is found and then cast to the field's type, and the quoted text names the field in
    // any error the Finder reports.
    view = finder.findRequiredView(source, R.id.swipeRefresh_groups, "field 'mSwipeRefreshGroups'");
    target.mSwipeRefreshGroups = finder.castView(view, R.id.swipeRefresh_groups, "field 'mSwipeRefreshGroups'");
    view = finder.findRequiredView(source, R.id.groups_list, "field 'groupsList'");
    target.groupsList = finder.castView(view, R.id.groups_list, "field 'groupsList'");
    view = finder.findRequiredView(source, R.id.progressbar_loading_groups, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.progressbar_loading_groups, "field 'progressBarLoading'");
    return unbinder;
  }

  /**
   * Being protected lets a subclass binder supply its own InnerUnbinder that also clears that
   * subclass's fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.talvimex.projecttoe.fragment.FragmentTabGroups> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference makes any later unbind fail at the null check above and releases
      // the fragment.
      target = null;
    }

    /**
     * Clears the three fields that bind assigned, so the two methods must list the same set.
     */
    protected void unbind(T target) {
      target.mSwipeRefreshGroups = null;
      target.groupsList = null;
      target.progressBarLoading = null;
    }
  }
}
