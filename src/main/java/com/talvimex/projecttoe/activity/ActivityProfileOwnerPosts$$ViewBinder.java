/*
 * Connects the posts activity's three annotated view fields to views looked up by id, and clears
 * them again on unbind. bind finds each required view in the source, casts it to the field's
 * declared type, stores it on the target, and then returns an unbinder that holds that target. The
 * unbinder works once: its first unbind nulls the three fields and drops its reference, and a
 * second call throws IllegalStateException.
 */
package com.talvimex.projecttoe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityProfileOwnerPosts$$ViewBinder<T extends ActivityProfileOwnerPosts> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name is only a description that the Finder can use in its messages when the
    // view cannot be found or cast.
    view = finder.findRequiredView(source, R.id.posts_list, "field 'postsListRecyclerView'");
    target.postsListRecyclerView = finder.castView(view, R.id.posts_list, "field 'postsListRecyclerView'");
    view = finder.findRequiredView(source, R.id.load_more_posts_pb, "field 'loadMoreProgressBar'");
    target.loadMoreProgressBar = finder.castView(view, R.id.load_more_posts_pb, "field 'loadMoreProgressBar'");
    view = finder.findRequiredView(source, R.id.empty_posts_view, "field 'emptyPostView'");
    target.emptyPostView = finder.castView(view, R.id.empty_posts_view, "field 'emptyPostView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityProfileOwnerPosts> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference is what makes a second unbind fail the null check above instead of
      // clearing the fields again.
      target = null;
    }

    protected void unbind(T target) {
      target.postsListRecyclerView = null;
      target.loadMoreProgressBar = null;
      target.emptyPostView = null;
    }
  }
}
