/*
 * Connects ActivityChangePassword's three password fields to their views, and clears them again.
 * bind finds each view by id as a required view, casts it to its field type and stores it on the
 * target. It then returns an unbinder holding that target.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityChangePassword$$ViewBinder<T extends ActivityChangePassword> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.current_password_label, "field 'currentPasswordLabel'");
    target.currentPasswordLabel = finder.castView(view, R.id.current_password_label, "field 'currentPasswordLabel'");
    view = finder.findRequiredView(source, R.id.new_password_label, "field 'newPasswordLabel'");
    target.newPasswordLabel = finder.castView(view, R.id.new_password_label, "field 'newPasswordLabel'");
    view = finder.findRequiredView(source, R.id.confirm_new_password_label, "field 'confirmNewPasswordLabel'");
    target.confirmNewPasswordLabel = finder.castView(view, R.id.confirm_new_password_label, "field 'confirmNewPasswordLabel'");
    return unbinder;
  }

  /**
   * Overridable hook so a subclass binder can return its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityChangePassword> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clears the fields once; the target is then nulled, so any further unbind throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same three fields that bind set.
     */
    protected void unbind(T target) {
      target.currentPasswordLabel = null;
      target.newPasswordLabel = null;
      target.confirmNewPasswordLabel = null;
    }
  }
}
