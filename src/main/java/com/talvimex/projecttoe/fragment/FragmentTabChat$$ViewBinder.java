/*
 * Looks up the fragment's conversation-list loading view, stores it in the target field and
 * returns an unbinder that nulls that field again, clearing the bindings at most once.
 */
package com.talvimex.projecttoe.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class FragmentTabChat$$ViewBinder<T extends FragmentTabChat> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent, so a layout without this view fails at bind
    // time instead of later.
    view = finder.findRequiredView(source, R.id.conversation_list_Loading, "field 'conversationsListLoading'");
    target.conversationsListLoading = finder.castView(view, R.id.conversation_list_Loading, "field 'conversationsListLoading'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an InnerUnbinder subclass that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.talvimex.projecttoe.fragment.FragmentTabChat> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.conversationsListLoading = null;
    }
  }
}
