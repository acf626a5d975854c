/*
 * Connects the profile activity's fields to the views in its layout and routes taps on those views
 * to the activity's handler methods, then returns an object that undoes all of this. bind looks up
 * each id through the Finder, casts the view to the field's type and stores it on the target. For
 * each view that has a handler, bind also keeps the view in the InnerUnbinder and attaches a
 * debouncing listener that forwards the tap to the target. The unbinder keeps the target until
 * unbind is called. unbind then clears every bound field and removes the listeners it attached,
 * and calling it a second time throws.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

public class ActivityCreateProfile$$ViewBinder<T extends ActivityCreateProfile> implements ViewBinder<T> {
  /**
   * source is the object the Finder searches for views. The unbinder is created first so that
   * every view given a click listener can be recorded on it while binding.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the layout has no view with this id. The quoted description is
    // only used to name the missing binding in that failure.
    view = finder.findRequiredView(source, R.id.profile_description, "field 'profileDescription'");
    target.profileDescription = finder.castView(view, R.id.profile_description, "field 'profileDescription'");
    view = finder.findRequiredView(source, R.id.profile_pic, "field 'profilePic'");
    target.profilePic = finder.castView(view, R.id.profile_pic, "field 'profilePic'");
    view = finder.findRequiredView(source, R.id.blurred_profile_pic, "field 'blurredProfilePic'");
    target.blurredProfilePic = finder.castView(view, R.id.blurred_profile_pic, "field 'blurredProfilePic'");
    view = finder.findRequiredView(source, R.id.profile_welcome_label, "field 'profileWelcomeLabel'");
    target.profileWelcomeLabel = finder.castView(view, R.id.profile_welcome_label, "field 'profileWelcomeLabel'");
    view = finder.findRequiredView(source, R.id.image_frame, "field 'imageFrame'");
    target.imageFrame = finder.castView(view, R.id.image_frame, "field 'imageFrame'");
    // The description names both the field and the method because this one view backs a field and
    // a click handler. The view is stored on the unbinder so the listener can be removed later.
    view = finder.findRequiredView(source, R.id.edit_profile_pic, "field 'editProfilePic' and method 'onClick_update_pic1'");
    target.editProfilePic = finder.castView(view, R.id.edit_profile_pic, "field 'editProfilePic'");
    unbinder.editProfilePicView = view;
    // ButterKnife's debouncing listener ignores further clicks on debounced views until the main
    // thread re-enables them. As a result, a fast double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The anonymous listener captures target. This is why unbind has to remove the listener,
        // or the view would keep the activity reachable.
        target.onClick_update_pic1(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_image_frame, "field 'editImageFrame'");
    target.editImageFrame = finder.castView(view, R.id.edit_image_frame, "field 'editImageFrame'");
    view = finder.findRequiredView(source, R.id.final_edit_description, "field 'finalEditDescription'");
    target.finalEditDescription = finder.castView(view, R.id.final_edit_description, "field 'finalEditDescription'");
    // The mask view gets its own picker handler, onClick_update_pic2. It is separate from the one
    // bound to edit_profile_pic.
    view = finder.findRequiredView(source, R.id.profile_pic_mask, "field 'profilePicMask' and method 'onClick_update_pic2'");
    target.profilePicMask = finder.castView(view, R.id.profile_pic_mask, "field 'profilePicMask'");
    unbinder.profilePicMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_update_pic2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ambassador_badge, "field 'ambassadorBadge' and method 'openAmbassadorDescription'");
    target.ambassadorBadge = finder.castView(view, R.id.ambassador_badge, "field 'ambassadorBadge'");
    unbinder.ambassadorBadgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAmbassadorDescription(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upgrade_btn, "field 'upgradeButton'");
    target.upgradeButton = finder.castView(view, R.id.upgrade_btn, "field 'upgradeButton'");
    view = finder.findRequiredView(source, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyButton' and method 'onClick_upgrade'");
    target.tryOnlineTherapyButton = finder.castView(view, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyButton'");
    unbinder.tryOnlineTherapyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_upgrade(p0);
      }
    });
    // The rating layout is both a field, so its visibility can be toggled, and a click target that
    // opens the review page.
    view = finder.findRequiredView(source, R.id.rating_layout, "field 'ratingLayout' and method 'openReviewPage'");
    target.ratingLayout = finder.castView(view, R.id.rating_layout, "field 'ratingLayout'");
    unbinder.ratingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openReviewPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.write_review_button, "field 'writeReviewBttn' and method 'openAddReviewPage'");
    target.writeReviewBttn = finder.castView(view, R.id.write_review_button, "field 'writeReviewBttn'");
    unbinder.writeReviewBttnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAddReviewPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    target.numberOfReviewsTxt = finder.castView(view, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    view = finder.findRequiredView(source, R.id.number_of_myPosts_txt, "field 'numberOfMyPostsTv'");
    target.numberOfMyPostsTv = finder.castView(view, R.id.number_of_myPosts_txt, "field 'numberOfMyPostsTv'");
    view = finder.findRequiredView(source, R.id.number_of_friends_txt, "field 'numberOfFriendsTv'");
    target.numberOfFriendsTv = finder.castView(view, R.id.number_of_friends_txt, "field 'numberOfFriendsTv'");
    view = finder.findRequiredView(source, R.id.number_of_support_groups_txt, "field 'numberOfSupportGroupsTv'");
    target.numberOfSupportGroupsTv = finder.castView(view, R.id.number_of_support_groups_txt, "field 'numberOfSupportGroupsTv'");
    view = finder.findRequiredView(source, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    target.badgesRow1Layout = finder.castView(view, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    // From here on the views are bound only for their click method. No activity field is set, so
    // the unbinder's copy is the only reference kept.
    view = finder.findRequiredView(source, R.id.myPosts_linearLayout, "method 'openMyPosts'");
    unbinder.myPostsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openMyPosts(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.friends_linearLayout, "method 'openProfileOwnerFriends'");
    unbinder.friendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openProfileOwnerFriends(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.support_groups_linearLayout, "method 'openProfileOwnerSupportGroups'");
    unbinder.supportGroupsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openProfileOwnerSupportGroups(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_settings_buttonn, "method 'onClick_settings'");
    unbinder.settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_settings(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_inviteFriends_button, "method 'onClick_invite_friends'");
    unbinder.inviteFriendsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_invite_friends(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_tap_label, "method 'onClick_update_pic'");
    unbinder.profileTapLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_update_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_send_log, "method 'sendLogToLayer'");
    unbinder.sendLogButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendLogToLayer(p0);
      }
    });
    // The caller must keep this unbinder. Its unbind call is the only way to clear the fields and
    // listeners set above.
    return unbinder;
  }

  /**
   * The method is protected so that a binder for a subclass can return an InnerUnbinder subclass
   * that also clears that subclass's own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target plus every view that was given a click listener. Some of those views
   * have no field on the activity, so they can only be reached through this object.
   */
  protected static class InnerUnbinder<T extends ActivityCreateProfile> implements Unbinder {
    /**
     * Becomes null after unbind, which is how a repeated unbind is detected.
     */
    private T target;

    View editProfilePicView;

    View profilePicMaskView;

    View writeReviewBttnView;

    View ratingLayoutView;

    View tryOnlineTherapyButtonView;

    View ambassadorBadgeView;

    View profileTapLabelView;

    View myPostsView;

    View friendsView;

    View supportGroupsView;

    View inviteFriendsButtonView;

    View settingsButtonView;

    View sendLogButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The method is final so the single-use check always runs before the overridable unbind(T).
     * After the first call, target is null and a second call throws IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Sets each bound activity field to null and removes every listener attached in bind.
     * Listeners are cleared through the stored views rather than the target's fields, because
     * several of the clickable views were never assigned to a field.
     */
    protected void unbind(T target) {
      target.profileDescription = null;
      target.profilePic = null;
      target.blurredProfilePic = null;
      target.profileWelcomeLabel = null;
      target.imageFrame = null;
      editProfilePicView.setOnClickListener(null);
      target.editProfilePic = null;
      target.editImageFrame = null;
      target.finalEditDescription = null;
      profilePicMaskView.setOnClickListener(null);
      target.profilePicMask = null;
      ambassadorBadgeView.setOnClickListener(null);
      target.ambassadorBadge = null;
      target.upgradeButton = null;
      tryOnlineTherapyButtonView.setOnClickListener(null);
      target.tryOnlineTherapyButton = null;
      ratingLayoutView.setOnClickListener(null);
      target.ratingLayout = null;
      writeReviewBttnView.setOnClickListener(null);
      target.writeReviewBttn = null;
      target.ratingBar = null;
      target.numberOfReviewsTxt = null;
      target.numberOfMyPostsTv = null;
      target.numberOfFriendsTv = null;
      target.numberOfSupportGroupsTv = null;
      target.badgesRow1Layout = null;
      myPostsView.setOnClickListener(null);
      friendsView.setOnClickListener(null);
      supportGroupsView.setOnClickListener(null);
      settingsButtonView.setOnClickListener(null);
      inviteFriendsButtonView.setOnClickListener(null);
      profileTapLabelView.setOnClickListener(null);
      sendLogButtonView.setOnClickListener(null);
    }
  }
}
