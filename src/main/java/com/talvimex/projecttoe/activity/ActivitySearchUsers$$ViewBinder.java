/*
 * Connects the four view fields of the search activity to their views by id, and clears them again
 * on unbind. bind looks up each required view in source, casts it to the field's type, stores it
 * on the target and returns an InnerUnbinder that holds that target. Calling unbind on it nulls
 * the same four fields and drops the target, so a second call throws.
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

public class ActivitySearchUsers$$ViewBinder<T extends com.talvimex.projecttoe.activity.ActivitySearchUsers> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description if the id is not in source, so
    // binding stops at the first missing view.
    view = finder.findRequiredView(source, R.id.list_search_result, "field 'listSearchResult'");
    target.listSearchResult = (ListView) finder.castView(view, R.id.list_search_result, "field 'listSearchResult'");
    view = finder.findRequiredView(source, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    target.autoCompleteSearch = (AutoCompleteTextView) finder.castView(view, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.search_progressBar, "field 'progressBarLoading'");
    target.progressBarLoading = (ProgressBar) finder.castView(view, R.id.search_progressBar, "field 'progressBarLoading'");
    return unbinder;
  }

  /**
   * Subclasses can override this to supply an InnerUnbinder that also clears their own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.talvimex.projecttoe.activity.ActivitySearchUsers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target acts as the bound flag: it becomes null after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listSearchResult = null;
      target.autoCompleteSearch = null;
      target.swipeRefreshLayout = null;
      target.progressBarLoading = null;
    }
  }
}
