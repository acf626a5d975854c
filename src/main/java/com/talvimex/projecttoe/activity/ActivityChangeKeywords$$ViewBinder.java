/*
 * Connects ActivityChangeKeywords' single keywords field to the view with id change_keywords_txt,
 * and clears it again. bind finds the view as a required view, casts it to the field type and
 * returns an unbinder holding the target. unbind nulls the field and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityChangeKeywords$$ViewBinder<T extends ActivityChangeKeywords> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.change_keywords_txt, "field 'changeKeywordsTxt'");
    target.changeKeywordsTxt = finder.castView(view, R.id.change_keywords_txt, "field 'changeKeywordsTxt'");
    return unbinder;
  }

  /**
   * Overridable so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityChangeKeywords> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.changeKeywordsTxt = null;
    }
  }
}
