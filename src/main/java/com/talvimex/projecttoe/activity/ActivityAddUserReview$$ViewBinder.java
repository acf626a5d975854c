/*
 * Binds the add-user-review screen's text field and rating bar onto the activity's fields, and
 * returns an unbinder that clears them again. bind finds each required view in the source by id
 * and casts it to the field's type. InnerUnbinder keeps the target until unbind nulls both fields.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityAddUserReview$$ViewBinder<T extends ActivityAddUserReview> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.add_new_review_txt, "field 'addNewReviewTxt'");
    target.addNewReviewTxt = finder.castView(view, R.id.add_new_review_txt, "field 'addNewReviewTxt'");
    view = finder.findRequiredView(source, R.id.rating_bar_add, "field 'ratingBarForAdd'");
    target.ratingBarForAdd = finder.castView(view, R.id.rating_bar_add, "field 'ratingBarForAdd'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityAddUserReview> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Because target is nulled after the first call, a repeated unbind throws here rather than
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the two fields that bind assigned.
     */
    protected void unbind(T target) {
      target.addNewReviewTxt = null;
      target.ratingBarForAdd = null;
    }
  }
}
