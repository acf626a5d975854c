/*
 * Binds the four views of ActivityFriendsUser by id and later releases them. bind looks up each id
 * in the given source through the Finder, which fails when a required view is absent, then casts
 * the view to the field's type and stores it on the target. It returns an unbinder that holds the
 * target. unbind clears the same four fields once; a second call throws because the stored target
 * has been set to null.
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

public class ActivityFriendsUser$$ViewBinder<T extends ActivityFriendsUser> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_friends, "field 'friendsListView'");
    target.friendsListView = finder.castView(view, R.id.list_friends, "field 'friendsListView'");
    view = finder.findRequiredView(source, R.id.search_progressBar, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.search_progressBar, "field 'progressBarLoading'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    target.autoCompleteSearch = finder.castView(view, R.id.autoCompleteSearch, "field 'autoCompleteSearch'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears more fields; bind calls it
   * before any view lookup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityFriendsUser> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear every field that bind assigns, so the activity stops holding its views.
     */
    protected void unbind(T target) {
      target.friendsListView = null;
      target.progressBarLoading = null;
      target.swipeRefreshLayout = null;
      target.autoCompleteSearch = null;
    }
  }
}
