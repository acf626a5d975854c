/*
 * Binds the news feed fragment's views and click handlers from a source view. bind looks up each
 * required view by id, casts it into the target's field, and gives three views debounced click
 * listeners that call the fragment's handler methods. The InnerUnbinder is created first and
 * records those three clickable views, so that unbind can later detach their listeners and null
 * the target's view fields. unbind works only once: target is nulled after the first call, and a
 * second call throws IllegalStateException.
 */
package com.talvimex.projecttoe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class FragmentTabNewsFeed$$ViewBinder<T extends com.talvimex.projecttoe.fragment.FragmentTabNewsFeed> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder exists before any lookup, so each click-bound view can be recorded on it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.posts_list, "field 'postsListRecyclerView'");
    target.postsListRecyclerView = finder.castView(view, R.id.posts_list, "field 'postsListRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.load_more_posts_progressBar, "field 'loadMoreProgressBar'");
    target.loadMoreProgressBar = finder.castView(view, R.id.load_more_posts_progressBar, "field 'loadMoreProgressBar'");
    // This view both fills a field and receives a click handler, so its description names both;
    // ButterKnife uses the description in the error it reports when the id is missing.
    view = finder.findRequiredView(source, R.id.dim_newsfeed_view, "field 'dimNewsfeedView' and method 'dimmedBackgroundClicked'");
    target.dimNewsfeedView = finder.castView(view, R.id.dim_newsfeed_view, "field 'dimNewsfeedView'");
    unbinder.dimNewsfeedLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dimmedBackgroundClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.empty_posts_view, "field 'emptyPostView'");
    target.emptyPostView = finder.castView(view, R.id.empty_posts_view, "field 'emptyPostView'");
    // No field is set here: the cancel view and the add-post button are bound only for clicks, so
    // the fragment keeps no reference to them.
    view = finder.findRequiredView(source, R.id.dim_newsfeed_view_cancel, "method 'dimmedBackgroundCancelClicked'");
    unbinder.dimNewsfeedCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dimmedBackgroundCancelClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fab_add_new_post, "method 'onClick_AddNewPost'");
    unbinder.fabAddNewPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_AddNewPost(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentTabNewsFeed> implements Unbinder {
    private T target;

    View dimNewsfeedLayoutView;

    View dimNewsfeedCancelView;

    View fabAddNewPostView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against a second unbind, because target is cleared right after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.postsListRecyclerView = null;
      target.mSwipeRefreshLayout = null;
      target.loadMoreProgressBar = null;
      // Listeners are removed through the views kept on the unbinder, since two of the three click
      // views have no field on the target.
      dimNewsfeedLayoutView.setOnClickListener(null);
      target.dimNewsfeedView = null;
      target.emptyPostView = null;
      dimNewsfeedCancelView.setOnClickListener(null);
      fabAddNewPostView.setOnClickListener(null);
    }
  }
}
