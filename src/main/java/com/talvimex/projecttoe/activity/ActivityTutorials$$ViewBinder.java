/*
 * Wires the tutorial screen's join and sign-in buttons to the activity's fields and click methods,
 * and supplies an unbinder that undoes both. bind finds each view by id as required, casts and
 * assigns it, records the view on the unbinder and installs a debouncing listener that forwards
 * clicks to the activity. unbind removes the listeners, clears the fields and then drops the
 * target, so it can run only once.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityTutorials$$ViewBinder<T extends ActivityTutorials> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_join_now_button, "field 'joinNowButton' and method 'onClick_JoinNow'");
    target.joinNowButton = finder.castView(view, R.id.tutorial_join_now_button, "field 'joinNowButton'");
    // Stored so unbind can remove the listener from the same view it was set on.
    unbinder.joinNowView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a quick double tap calls onClick_JoinNow once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_JoinNow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tutorial_signin_button, "field 'signInButton' and method 'onClick_SignIn'");
    target.signInButton = finder.castView(view, R.id.tutorial_signin_button, "field 'signInButton'");
    unbinder.signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_SignIn(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityTutorials> implements Unbinder {
    private T target;

    View joinNowView;

    View signInView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      joinNowView.setOnClickListener(null);
      target.joinNowButton = null;
      signInView.setOnClickListener(null);
      target.signInButton = null;
    }
  }
}
