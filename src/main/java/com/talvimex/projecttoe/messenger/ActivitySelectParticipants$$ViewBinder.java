/*
 * Binds the participant picker view of the participant selection screen and undoes that binding.
 * bind finds the required view by its id, casts it to the address bar type and stores it in the
 * activity field. It then returns an unbinder that holds the activity until unbind clears the
 * field; a second unbind throws.
 */
package com.talvimex.projecttoe.messenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.layer.atlas.AtlasAddressBar;
import com.talvimex.projecttoe.R;

public class ActivitySelectParticipants$$ViewBinder<T extends ActivitySelectParticipants> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.conversation_launcher, "field 'participantsPicker'");
    target.participantsPicker = (AtlasAddressBar) finder.castView(view, R.id.conversation_launcher, "field 'participantsPicker'");
    return unbinder;
  }

  /**
   * A subclass binder can override this factory to return its own unbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivitySelectParticipants> implements Unbinder {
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
      target.participantsPicker = null;
    }
  }
}
