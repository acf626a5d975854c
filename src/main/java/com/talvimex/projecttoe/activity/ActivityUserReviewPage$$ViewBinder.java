/*
 * Connects ActivityUserReviewPage's view fields and click handlers to the inflated layout, and
 * undoes that on unbind. bind looks up each required view by id in the source, casts it into the
 * matching field on the target, and attaches two click listeners. It returns an InnerUnbinder that
 * keeps the clickable views so their listeners can be removed later. The target's bound fields
 * must therefore be reachable from this package.
 */
package com.talvimex.projecttoe.activity;

import android.support.design.widget.FloatingActionButton;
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

public class ActivityUserReviewPage$$ViewBinder<T extends ActivityUserReviewPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required, so a missing id fails here; the quoted text names the field or
    // method in that error message.
    view = finder.findRequiredView(source, R.id.reviews_list, "field 'reviewsListRecyclerView'");
    target.reviewsListRecyclerView = finder.castView(view, R.id.reviews_list, "field 'reviewsListRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.load_more_reviews_progressBar, "field 'loadMoreProgressBar'");
    target.loadMoreProgressBar = finder.castView(view, R.id.load_more_reviews_progressBar, "field 'loadMoreProgressBar'");
    view = finder.findRequiredView(source, R.id.dim_reviews_view, "field 'dimReviewsView'");
    target.dimReviewsView = finder.castView(view, R.id.dim_reviews_view, "field 'dimReviewsView'");
    view = finder.findRequiredView(source, R.id.empty_reviews_view, "field 'emptyReviewsView'");
    target.emptyReviewsView = finder.castView(view, R.id.empty_reviews_view, "field 'emptyReviewsView'");
    // This view backs both a field and a click handler, so it is also stored in the unbinder for
    // later listener removal.
    view = finder.findRequiredView(source, R.id.fab_add_new_review, "field 'addRevButton' and method 'onClick_AddNewReview'");
    target.addRevButton = finder.castView(view, R.id.fab_add_new_review, "field 'addRevButton'");
    unbinder.addNewReviewView = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap calls onClick_AddNewReview once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_AddNewReview(p0);
      }
    });
    // The cancel view has no field on the target; the unbinder is the only place it is kept, and
    // it needs the view to clear the listener.
    view = finder.findRequiredView(source, R.id.dim_reviews_view_cancel, "method 'dimmedBackgroundCancelClicked'");
    unbinder.dimReviewsCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dimmedBackgroundCancelClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder, because bind obtains it only
   * through this method.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ActivityUserReviewPage> implements Unbinder {
    private T target;

    View addNewReviewView;

    View dimReviewsCancelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is set to null after the first unbind, so a second call fails here instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every bound field and detaches both click listeners, so the views no longer call back
     * into the activity.
     */
    protected void unbind(T target) {
      target.reviewsListRecyclerView = null;
      target.mSwipeRefreshLayout = null;
      target.loadMoreProgressBar = null;
      target.dimReviewsView = null;
      target.emptyReviewsView = null;
      addNewReviewView.setOnClickListener(null);
      target.addRevButton = null;
      dimReviewsCancelView.setOnClickListener(null);
    }
  }
}
