/*
 * Connects the incoming-call screen to its layout. It finds the caller image, the name label and
 * the accept and reject buttons by id, assigns them to the activity's fields, and wires the two
 * buttons to acceptCall and rejectCall. The returned unbinder keeps the two button views so that
 * unbind can detach their click listeners before nulling every field. Calling unbind a second time
 * throws.
 */
package com.talvimex.projecttoe.messenger;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityTwilioIncomingCall$$ViewBinder<T extends ActivityTwilioIncomingCall> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.caller_image, "field 'callerImageView'");
    target.callerImageView = (ImageView) finder.castView(view, R.id.caller_image, "field 'callerImageView'");
    view = finder.findRequiredView(source, R.id.callee_name, "field 'calleeNameTxtView'");
    target.calleeNameTxtView = (TextView) finder.castView(view, R.id.callee_name, "field 'calleeNameTxtView'");
    // The description names both the field and the click method, so an error for a missing view
    // reports everything that depended on it.
    view = finder.findRequiredView(source, R.id.accept_call_action_fab, "field 'acceptCallActionFab' and method 'acceptCall'");
    target.acceptCallActionFab = (FloatingActionButton) finder.castView(view, R.id.accept_call_action_fab, "field 'acceptCallActionFab'");
    // The raw view is stored so that unbind can remove the listener from the same view that
    // received it.
    unbinder.acceptCallView = view;
    // The debouncing listener ignores rapid repeat taps, so one press calls acceptCall once; the
    // reject button below works the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.acceptCall();
      }
    });
    view = finder.findRequiredView(source, R.id.reject_call_action_fab, "field 'rejectCallActionFab' and method 'rejectCall'");
    target.rejectCallActionFab = (FloatingActionButton) finder.castView(view, R.id.reject_call_action_fab, "field 'rejectCallActionFab'");
    unbinder.rejectCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rejectCall();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ActivityTwilioIncomingCall> implements Unbinder {
    private T target;

    View acceptCallView;

    View rejectCallView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.callerImageView = null;
      target.calleeNameTxtView = null;
      // Listeners are cleared along with the fields, because each anonymous listener captures the
      // activity and would otherwise keep referring to it.
      acceptCallView.setOnClickListener(null);
      target.acceptCallActionFab = null;
      rejectCallView.setOnClickListener(null);
      target.rejectCallActionFab = null;
    }
  }
}
