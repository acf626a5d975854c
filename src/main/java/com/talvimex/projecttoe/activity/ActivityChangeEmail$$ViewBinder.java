/*
 * Connects an ActivityChangeEmail's three view fields to views found in a given source, and later
 * clears them. bind looks up each view by id as a required view, casts it to the field's type and
 * stores it on the target. It then returns an unbinder holding that target, and calling unbind on
 * it nulls the same fields.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.view.FontAwesomeTextView;

public class ActivityChangeEmail$$ViewBinder<T extends ActivityChangeEmail> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.new_email_label, "field 'newEmailLabel'");
    target.newEmailLabel = finder.castView(view, R.id.new_email_label, "field 'newEmailLabel'");
    view = finder.findRequiredView(source, R.id.confirm_password_label, "field 'confirmPasswordLabel'");
    target.confirmPasswordLabel = finder.castView(view, R.id.confirm_password_label, "field 'confirmPasswordLabel'");
    view = finder.findRequiredView(source, R.id.clear, "field 'clear'");
    target.clear = finder.castView(view, R.id.clear, "field 'clear'");
    return unbinder;
  }

  /**
   * Kept as a separate overridable step so a subclass binder can return its own InnerUnbinder
   * subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityChangeEmail> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Dropping the target after clearing makes the unbinder single-use: a second call finds null
     * and throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.newEmailLabel = null;
      target.confirmPasswordLabel = null;
      target.clear = null;
    }
  }
}
