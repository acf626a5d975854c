/*
 * Connects the admin panel's layout to an ActivityAdminPanel. bind looks up each required view in
 * source through the Finder and casts it into the matching field of the target. It also attaches
 * debounced click listeners that forward to the target's handler methods. The returned
 * InnerUnbinder keeps each view that got a click listener, so unbind can later remove those
 * listeners and null the target's view fields. bind needs the layout to exist already, and each
 * bind allows a single unbind.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityAdminPanel$$ViewBinder<T extends ActivityAdminPanel> implements ViewBinder<T> {
  /**
   * Views are resolved in a fixed order. A missing id makes findRequiredView throw at that point,
   * using the quoted description in its message, and fields already assigned stay set.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.makeNetworkPrivate, "field 'makeNetworkPrivate'");
    target.makeNetworkPrivate = (Switch) finder.castView(view, R.id.makeNetworkPrivate, "field 'makeNetworkPrivate'");
    view = finder.findRequiredView(source, R.id.makeNetworkHelperMode, "field 'makeNetworkHelperMode'");
    target.makeNetworkHelperMode = (Switch) finder.castView(view, R.id.makeNetworkHelperMode, "field 'makeNetworkHelperMode'");
    // This view feeds both a field and a click handler, so the description names both and the view
    // is also kept in the unbinder for listener removal.
    view = finder.findRequiredView(source, R.id.pending_requests_label, "field 'pendingRequestsLabel' and method 'onClick_pending_requests'");
    target.pendingRequestsLabel = (TextView) finder.castView(view, R.id.pending_requests_label, "field 'pendingRequestsLabel'");
    unbinder.pendingRequestsLabelView = view;
    // DebouncingOnClickListener forwards to doClick only when no recent click is still being
    // debounced, so a quick double tap opens a child screen once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_pending_requests(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pending_requests_layout, "field 'pendingRequestsLayout'");
    target.pendingRequestsLayout = (LinearLayout) finder.castView(view, R.id.pending_requests_layout, "field 'pendingRequestsLayout'");
    view = finder.findRequiredView(source, R.id.group_admins, "field 'groupAdminsLayout'");
    target.groupAdminsLayout = (LinearLayout) finder.castView(view, R.id.group_admins, "field 'groupAdminsLayout'");
    view = finder.findRequiredView(source, R.id.premium_layout, "field 'premiumLayout'");
    target.premiumLayout = (LinearLayout) finder.castView(view, R.id.premium_layout, "field 'premiumLayout'");
    view = finder.findRequiredView(source, R.id.downgrade_network, "field 'downgradeNetwork' and method 'onClickDowngradeNetwork'");
    target.downgradeNetwork = (Button) finder.castView(view, R.id.downgrade_network, "field 'downgradeNetwork'");
    unbinder.downgradeNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDowngradeNetwork(p0);
      }
    });
    // From here on the labels are bound only for their clicks, so the target gets no field for
    // them and only the unbinder holds a reference.
    view = finder.findRequiredView(source, R.id.group_admins_lable, "method 'onClick_group_admins'");
    unbinder.groupAdminsLableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_group_admins(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_keywords_lable, "method 'onClick_group_keywords'");
    unbinder.groupKeywordsLableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_group_keywords(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.learn_helper_mode_admin, "method 'onClick_learn_helper_mode'");
    unbinder.learnHelperModeAdminView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_learn_helper_mode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.message_all_users_lable, "method 'onClick_message_all_users'");
    unbinder.messageAllUsersLableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_message_all_users(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.blocked_users_lable, "method 'onClick_blocked_users'");
    unbinder.blockedUsersLableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_blocked_users(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can return an InnerUnbinder subtype that overrides unbind(T).
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind. The view fields are package-visible so bind can fill them
   * directly.
   */
  protected static class InnerUnbinder<T extends ActivityAdminPanel> implements Unbinder {
    private T target;

    View pendingRequestsLabelView;

    View downgradeNetworkView;

    View groupAdminsLableView;

    View groupKeywordsLableView;

    View learnHelperModeAdminView;

    View messageAllUsersLableView;

    View blockedUsersLableView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target is cleared after the first unbind, so a second call fails the null check and
     * throws instead of touching views again.
     */
    @Override public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Listeners are removed through the stored views, not the target's fields, because the label
     * views have no target field and the target's fields are nulled here.
     */
    protected void unbind(T target) {
      target.makeNetworkPrivate = null;
      target.makeNetworkHelperMode = null;
      pendingRequestsLabelView.setOnClickListener(null);
      target.pendingRequestsLabel = null;
      target.pendingRequestsLayout = null;
      target.groupAdminsLayout = null;
      target.premiumLayout = null;
      downgradeNetworkView.setOnClickListener(null);
      target.downgradeNetwork = null;

      groupAdminsLableView.setOnClickListener(null);
      groupKeywordsLableView.setOnClickListener(null);
      learnHelperModeAdminView.setOnClickListener(null);
      messageAllUsersLableView.setOnClickListener(null);
      blockedUsersLableView.setOnClickListener(null);
    }
  }
}
