/*
 * Connects the three badge rows in the badge screen's layout to the activity's fields, and
 * supplies an unbinder that clears them again. bind looks up each view by id as a required view,
 * casts it to the field's type and assigns it. It then returns an unbinder made for the same
 * target. That unbinder may run only once per bind, because it drops its target afterwards.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.TableRow;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityShowBadges$$ViewBinder<T extends ActivityShowBadges> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    target.badgesRow1Layout = finder.castView(view, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    view = finder.findRequiredView(source, R.id.badges_row2_layout, "field 'badgesRow2Layout'");
    target.badgesRow2Layout = finder.castView(view, R.id.badges_row2_layout, "field 'badgesRow2Layout'");
    view = finder.findRequiredView(source, R.id.badges_row3_layout, "field 'badgesRow3Layout'");
    target.badgesRow3Layout = finder.castView(view, R.id.badges_row3_layout, "field 'badgesRow3Layout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityShowBadges> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind finds the target already dropped and fails here rather than touching the
      // activity again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.badgesRow1Layout = null;
      target.badgesRow2Layout = null;
      target.badgesRow3Layout = null;
    }
  }
}
