/*
 * Binds the four view fields of ActivityJoinGroup to views in a layout and clears them again. bind
 * looks up each view by resource id through the Finder, casts it to the field's type and assigns
 * it. It returns an unbinder that holds the target; that unbinder later nulls the same four
 * fields.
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

public class ActivityJoinGroup$$ViewBinder<T extends ActivityJoinGroup> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so the layout
    // must contain all four ids.
    view = finder.findRequiredView(source, R.id.list_search_result, "field 'listSearchResult'");
    target.listSearchResult = finder.castView(view, R.id.list_search_result, "field 'listSearchResult'");
    view = finder.findRequiredView(source, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    target.autoCompleteSearch = finder.castView(view, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.search_progressBar, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.search_progressBar, "field 'progressBarLoading'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own InnerUnbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityJoinGroup> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the "still bound" flag: it is set to null after the first unbind, so any
      // second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must null exactly the fields that bind assigned; a subclass overriding this should also call
     * it.
     */
    protected void unbind(T target) {
      target.listSearchResult = null;
      target.autoCompleteSearch = null;
      target.swipeRefreshLayout = null;
      target.progressBarLoading = null;
    }
  }
}
