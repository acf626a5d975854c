/*
 * Wires the login layout to ActivityLogin. bind looks up each required view, casts it and stores
 * the username field, password field and submit button on the target. It also attaches debounced
 * click listeners that forward to the target's login, join-now and forgot-password handlers. The
 * views that carry listeners are kept on the returned unbinder, so that unbind can detach those
 * listeners and null the target's view fields; each unbinder can be unbound once.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityLogin$$ViewBinder<T extends ActivityLogin> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.login_username_edittext, "field 'loginUserName'");
    target.loginUserName = finder.castView(view, R.id.login_username_edittext, "field 'loginUserName'");
    view = finder.findRequiredView(source, R.id.login_password_edittext, "field 'loginPassword'");
    target.loginPassword = finder.castView(view, R.id.login_password_edittext, "field 'loginPassword'");
    view = finder.findRequiredView(source, R.id.login_submit_button, "field 'loginButton' and method 'onClick_Login'");
    target.loginButton = finder.castView(view, R.id.login_submit_button, "field 'loginButton'");
    // Kept on the unbinder so unbind can remove the listener without going through a field of the
    // target.
    unbinder.submitButtonView = view;
    // The debouncing listener drops clicks that follow the first too quickly, so a fast double tap
    // reaches onClick_Login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_Login(p0);
      }
    });
    // The join-now text view has no field on the activity, so this unbinder reference is the only
    // handle unbind has for clearing its listener.
    view = finder.findRequiredView(source, R.id.login_join_now_textview, "method 'onClick_JoinNow'");
    unbinder.joinNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_JoinNow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_forgot_password_textview, "method 'onClick_ForgotPassword'");
    unbinder.forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_ForgotPassword(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityLogin> implements Unbinder {
    private T target;

    View submitButtonView;

    View joinNowView;

    View forgotPasswordView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after the first call, so a second unbind on the same unbinder throws
     * instead of touching the activity again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the three view fields and removes all three click listeners, so the views stop holding
     * listeners that reference the activity.
     */
    protected void unbind(T target) {
      target.loginUserName = null;
      target.loginPassword = null;
      submitButtonView.setOnClickListener(null);
      target.loginButton = null;
      joinNowView.setOnClickListener(null);
      forgotPasswordView.setOnClickListener(null);
    }
  }
}
