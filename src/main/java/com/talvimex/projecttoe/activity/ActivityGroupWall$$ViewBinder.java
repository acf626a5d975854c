/*
 * Connects an ActivityGroupWall's views to its fields and its add-post button to its click
 * handler, and undoes this on request. bind finds each required view in the source by id, casts it
 * and stores it on the target. It then gives the button a debouncing click listener that forwards
 * to onClick_AddNewPost. The returned InnerUnbinder holds the target and the button view, and its
 * unbind clears the four fields and the listener.
 */
package com.talvimex.projecttoe.activity;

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

public class ActivityGroupWall$$ViewBinder<T extends ActivityGroupWall> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView raises an error quoting the given description when the id is missing
        // from the layout, so each of these views must exist.
        view = finder.findRequiredView(source, R.id.posts_list, "field 'postsListRecyclerView'");
        target.postsListRecyclerView = finder.castView(view, R.id.posts_list, "field 'postsListRecyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.load_more_posts_progressBar, "field 'loadMoreProgressBar'");
        target.loadMoreProgressBar = finder.castView(view, R.id.load_more_posts_progressBar, "field 'loadMoreProgressBar'");
        view = finder.findRequiredView(source, R.id.empty_posts_view, "field 'emptyPostView'");
        target.emptyPostView = finder.castView(view, R.id.empty_posts_view, "field 'emptyPostView'");
        view = finder.findRequiredView(source, R.id.fab_add_new_post, "method 'onClick_AddNewPost'");
        // The button is kept on the unbinder because the target has no field for it, and unbind
        // must later remove its listener.
        unbinder.fabAddNewPostView = view;
        // The debouncing listener ignores taps that arrive before the previous tap's handling has
        // finished.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick_AddNewPost(p0);
            }
        });
        return unbinder;
    }

    /**
     * Protected so that a subclass binder can supply its own unbinder type.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ActivityGroupWall> implements Unbinder {
        private T target;

        View fabAddNewPostView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Clearing the target here is what makes any later unbind call throw the exception
            // above.
            target = null;
        }

        protected void unbind(T target) {
            target.postsListRecyclerView = null;
            target.mSwipeRefreshLayout = null;
            target.loadMoreProgressBar = null;
            target.emptyPostView = null;

            fabAddNewPostView.setOnClickListener(null);
        }
    }
}
