/*
 * Binds the create-group screen's views to its activity and later removes those bindings. bind
 * looks up each required view by id and stores it in the matching field of the target. It also
 * hooks the four clickable views to the target's click methods through debouncing listeners. Those
 * clickable views are kept in an InnerUnbinder, so the returned unbinder can later drop their
 * listeners and null the target's fields. bind must run before unbind, and unbind may run only
 * once.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityCreateGroup$$ViewBinder<T extends ActivityCreateGroup> implements ViewBinder<T> {
  /**
   * Each findRequiredView call gets a description naming the field or method that needs the view,
   * and the finder uses it in its error when the view is absent.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.groupPic, "field 'groupPic' and method 'onClick_update_pic'");
    target.groupPic = finder.castView(view, R.id.groupPic, "field 'groupPic'");
    // groupPic is both a field and a click target, so it is also kept in the unbinder, which needs
    // it to clear the listener.
    unbinder.groupPicView = view;
    // A debouncing listener ignores a click that comes too soon after another, so a quick double
    // tap does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_update_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.groupName = finder.castView(view, R.id.group_name, "field 'groupName'");
    view = finder.findRequiredView(source, R.id.group_description, "field 'groupDescription'");
    target.groupDescription = finder.castView(view, R.id.group_description, "field 'groupDescription'");
    view = finder.findRequiredView(source, R.id.group_keywords, "field 'groupKeywords'");
    target.groupKeywords = finder.castView(view, R.id.group_keywords, "field 'groupKeywords'");
    view = finder.findRequiredView(source, R.id.makeGroupPrivate, "field 'makeGroupPrivate'");
    target.makeGroupPrivate = finder.castView(view, R.id.makeGroupPrivate, "field 'makeGroupPrivate'");
    // This view and the next two are click targets only, with no field, so the unbinder holds the
    // only reference to them.
    view = finder.findRequiredView(source, R.id.upload_image_word, "method 'onClick_update_pic1'");
    unbinder.uploadImageWordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_update_pic1(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_layout, "method 'onClick_update_pic2'");
    unbinder.imageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_update_pic2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_group_bttn, "method 'onClick_addGroup'");
    unbinder.addGroupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_addGroup(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the clickable views found by bind; bind writes the package-private view
   * fields directly.
   */
  protected static class InnerUnbinder<T extends ActivityCreateGroup> implements Unbinder {
    private T target;

    View groupPicView;

    View uploadImageWordView;

    View imageLayoutView;

    View addGroupButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means the bindings were already cleared, so a second unbind throws instead
      // of touching old views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches the four listeners and nulls the five bound fields, so the target no longer refers
     * to the bound views.
     */
    protected void unbind(T target) {
      groupPicView.setOnClickListener(null);
      target.groupPic = null;
      target.groupName = null;
      target.groupDescription = null;
      target.groupKeywords = null;
      target.makeGroupPrivate = null;
      uploadImageWordView.setOnClickListener(null);
      imageLayoutView.setOnClickListener(null);
      addGroupButtonView.setOnClickListener(null);
    }
  }
}
