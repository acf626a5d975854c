/*
 * Wires an ActivityReviewPage to its layout. bind looks up five required views by resource id,
 * casts them into the activity's fields, and attaches debounced click listeners that forward to
 * the activity's two click handlers. The two clickable views are kept on an InnerUnbinder created
 * for each bind call. That lets unbind later null the activity's view fields and detach those
 * listeners. Each returned Unbinder may be unbound only once.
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

public class ActivityReviewPage$$ViewBinder<T extends ActivityReviewPage> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description names the target field or method in any error Finder reports for this
    // lookup, and castView converts the found view to the type of the field it is assigned to.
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
    // This view is kept on the unbinder rather than on the activity because only its listener, not
    // a field, has to be undone later.
    view = finder.findRequiredView(source, R.id.dim_reviews_view_cancel, "method 'dimmedBackgroundCancelClicked'");
    unbinder.dimReviewsCancelView = view;
    // DebouncingOnClickListener drops clicks that arrive before the next main-loop pass, so a
    // rapid double tap reaches dimmedBackgroundCancelClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dimmedBackgroundCancelClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fab_add_new_review, "method 'onClick_AddNewReview'");
    unbinder.fabAddNewReviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_AddNewReview(p0);
      }
    });
    return unbinder;
  }

  /**
   * A subclass of this binder can override this to supply its own InnerUnbinder subclass, for
   * example one that clears extra fields in unbind(T).
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityReviewPage> implements Unbinder {
    private T target;

    View dimReviewsCancelView;

    View fabAddNewReviewView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target after the first call makes a second unbind throw IllegalStateException
     * instead of touching the views again. Being final, it leaves subclasses only unbind(T) to
     * extend.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.reviewsListRecyclerView = null;
      target.mSwipeRefreshLayout = null;
      target.loadMoreProgressBar = null;
      target.dimReviewsView = null;
      target.emptyReviewsView = null;

      // Removing the listeners stops these views from calling back into an activity whose fields
      // were just cleared.
      dimReviewsCancelView.setOnClickListener(null);
      fabAddNewReviewView.setOnClickListener(null);
    }
  }
}
