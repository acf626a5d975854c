/*
 * Fills the notification fragment's four view fields from a view tree and returns an Unbinder that
 * clears them again. bind looks up each id with findRequiredView, casts the result to the field's
 * type with castView, and then returns the unbinder made by createUnbinder, which holds the
 * target. unbind nulls all four fields and drops the target, so calling unbind a second time
 * throws IllegalStateException.
 */
package com.talvimex.projecttoe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class FragmentTabNotification$$ViewBinder<T extends FragmentTabNotification> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup. The quoted field name passed with each id only
    // labels the error Finder reports when that view is missing or has the wrong type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.notifications_list, "field 'notificationsListRecyclerView'");
    target.notificationsListRecyclerView = (RecyclerView) finder.castView(view, R.id.notifications_list, "field 'notificationsListRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.no_note_txt, "field 'noNotificationText'");
    target.noNotificationText = (TextView) finder.castView(view, R.id.no_note_txt, "field 'noNotificationText'");
    return unbinder;
  }

  /**
   * A protected factory, so a subclass binder can supply an unbinder that also clears fields of
   * its own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FragmentTabNotification> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it becomes null only after a completed unbind, so a
      // repeated call fails loudly.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Kept apart from the final unbind() so the clearing can be extended, while the null guard and
     * the reset of target always run.
     */
    protected void unbind(T target) {
      target.notificationsListRecyclerView = null;
      target.swipeRefreshLayout = null;
      target.progressBar = null;
      target.noNotificationText = null;
    }
  }
}
