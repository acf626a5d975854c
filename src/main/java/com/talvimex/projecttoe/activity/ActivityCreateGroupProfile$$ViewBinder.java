/*
 * Connects the group profile screen's views to fields on the activity and sends their clicks to
 * the activity's handler methods. bind looks up each view by resource id in source, casts it to
 * the field's widget type and stores it on target. For clickable views it also installs a
 * debouncing listener that passes the clicked view to the matching target method. It records each
 * of those views on the InnerUnbinder it returns, so a later unbind can remove the listeners and
 * null the fields. Lookups run in a fixed order and stop at the first view that is missing or of
 * the wrong type.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

/**
 * Works for ActivityCreateGroupProfile and its subclasses, because every field and handler it
 * touches is reached through T.
 */
public class ActivityCreateGroupProfile$$ViewBinder<T extends ActivityCreateGroupProfile> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded on it
    // as soon as it is found. It keeps a reference to target until unbind runs.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws IllegalStateException, with this description in the message, when
    // the id is not under source. bind then stops, and the fields assigned before the failure stay
    // set.
    view = finder.findRequiredView(source, R.id.join_hidden_button, "field 'joinHiddenButton'");
    // castView throws if the found view is not a Button. joinHiddenButton gets no listener, so the
    // unbinder has no View field for it.
    target.joinHiddenButton = (Button) finder.castView(view, R.id.join_hidden_button, "field 'joinHiddenButton'");
    // A description that names both a field and a method marks a view that is stored on target and
    // also made clickable.
    view = finder.findRequiredView(source, R.id.write_review_button, "field 'writeReviewBttn' and method 'openAddReviewPage'");
    target.writeReviewBttn = (Button) finder.castView(view, R.id.write_review_button, "field 'writeReviewBttn'");
    // The unbinder keeps its own reference, so unbind still reaches the view that holds the
    // listener even if target's field is reassigned later.
    unbinder.writeReviewBttnView = view;
    // The debouncing listener drops any click that arrives before it has re-enabled itself after
    // the previous one, so a fast double tap calls the handler once. It passes the tapped view on
    // as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures target, so the view keeps the activity reachable until
        // unbind removes the listener.
        target.openAddReviewPage(p0);
      }
    });
    // Display-only widgets such as the rating bar and the review count are stored with no
    // listener.
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    target.numberOfReviewsTxt = (TextView) finder.castView(view, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    // The whole rating row is clickable and goes to openReviewPage, while writeReviewBttn above
    // goes to a different handler, openAddReviewPage.
    view = finder.findRequiredView(source, R.id.rating_layout, "field 'ratingLayout' and method 'openReviewPage'");
    target.ratingLayout = (LinearLayout) finder.castView(view, R.id.rating_layout, "field 'ratingLayout'");
    unbinder.ratingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReviewPage(p0);
      }
    });
    // The picture, name and description views are stored for the activity to fill in and take no
    // clicks here.
    view = finder.findRequiredView(source, R.id.groupPic, "field 'groupPic'");
    target.groupPic = (ImageView) finder.castView(view, R.id.groupPic, "field 'groupPic'");
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.groupName = (TextView) finder.castView(view, R.id.group_name, "field 'groupName'");
    view = finder.findRequiredView(source, R.id.group_description, "field 'groupDescription'");
    target.groupDescription = (TextView) finder.castView(view, R.id.group_description, "field 'groupDescription'");
    view = finder.findRequiredView(source, R.id.group_members, "field 'groupMembers' and method 'onClickGroupMembers'");
    target.groupMembers = (TextView) finder.castView(view, R.id.group_members, "field 'groupMembers'");
    unbinder.groupMembersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGroupMembers(p0);
      }
    });
    // The join and post buttons each get their own handler method, and both are recorded so unbind
    // can detach them.
    view = finder.findRequiredView(source, R.id.join_group_button, "field 'joinGroupButton' and method 'onClick_join_group_up'");
    target.joinGroupButton = (Button) finder.castView(view, R.id.join_group_button, "field 'joinGroupButton'");
    unbinder.joinGroupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_join_group_up(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.post_on_group_button, "field 'postGroupButton' and method 'onClick_Post_group_up'");
    target.postGroupButton = (Button) finder.castView(view, R.id.post_on_group_button, "field 'postGroupButton'");
    unbinder.postGroupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Post_group_up(p0);
      }
    });
    // The lock, helper-mode and premium icons are stored only. Any showing or hiding of them is
    // left to the activity.
    view = finder.findRequiredView(source, R.id.private_group_lock, "field 'privateGroupLockView'");
    target.privateGroupLockView = (ImageView) finder.castView(view, R.id.private_group_lock, "field 'privateGroupLockView'");
    view = finder.findRequiredView(source, R.id.helper_mode_icon, "field 'helperModeIcon'");
    target.helperModeIcon = (ImageView) finder.castView(view, R.id.helper_mode_icon, "field 'helperModeIcon'");
    view = finder.findRequiredView(source, R.id.premium_icon, "field 'premiumIcon'");
    target.premiumIcon = (ImageView) finder.castView(view, R.id.premium_icon, "field 'premiumIcon'");
    view = finder.findRequiredView(source, R.id.alert_linear_layout, "field 'alertLinearLayout'");
    target.alertLinearLayout = (LinearLayout) finder.castView(view, R.id.alert_linear_layout, "field 'alertLinearLayout'");
    // The three alert Switch views are stored without any checked-change listener, so reacting to
    // toggles is up to the activity.
    view = finder.findRequiredView(source, R.id.alert_someone_joins_bttn, "field 'someoneJoinBttn'");
    target.someoneJoinBttn = (Switch) finder.castView(view, R.id.alert_someone_joins_bttn, "field 'someoneJoinBttn'");
    view = finder.findRequiredView(source, R.id.alert_someone_posts_bttn, "field 'someonePostBttn'");
    target.someonePostBttn = (Switch) finder.castView(view, R.id.alert_someone_posts_bttn, "field 'someonePostBttn'");
    view = finder.findRequiredView(source, R.id.alert_broadcast_message_bttn, "field 'broadcastMessage'");
    target.broadcastMessage = (Switch) finder.castView(view, R.id.alert_broadcast_message_bttn, "field 'broadcastMessage'");
    // Each of the five member picture slots has its own handler, onClick_member1_pic through
    // onClick_member5_pic, rather than one shared handler.
    view = finder.findRequiredView(source, R.id.member1_pic, "field 'member1Pic' and method 'onClick_member1_pic'");
    target.member1Pic = (ImageView) finder.castView(view, R.id.member1_pic, "field 'member1Pic'");
    unbinder.member1PicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_member1_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.member2_pic, "field 'member2Pic' and method 'onClick_member2_pic'");
    target.member2Pic = (ImageView) finder.castView(view, R.id.member2_pic, "field 'member2Pic'");
    unbinder.member2PicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_member2_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.member3_pic, "field 'member3Pic' and method 'onClick_member3_pic'");
    target.member3Pic = (ImageView) finder.castView(view, R.id.member3_pic, "field 'member3Pic'");
    unbinder.member3PicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_member3_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.member4_pic, "field 'member4Pic' and method 'onClick_member4_pic'");
    target.member4Pic = (ImageView) finder.castView(view, R.id.member4_pic, "field 'member4Pic'");
    unbinder.member4PicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_member4_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.member5_pic, "field 'member5Pic' and method 'onClick_member5_pic'");
    target.member5Pic = (ImageView) finder.castView(view, R.id.member5_pic, "field 'member5Pic'");
    unbinder.member5PicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_member5_pic(p0);
      }
    });
    // The members number picture and text are plain fields. In this group only the frame bound
    // next takes clicks.
    view = finder.findRequiredView(source, R.id.members_number_pic, "field 'membersNumberPic'");
    target.membersNumberPic = (ImageView) finder.castView(view, R.id.members_number_pic, "field 'membersNumberPic'");
    view = finder.findRequiredView(source, R.id.members_number_text, "field 'membersNumberText'");
    target.membersNumberText = (TextView) finder.castView(view, R.id.members_number_text, "field 'membersNumberText'");
    // A tap on the frame calls onClickMembersArrow, a different handler from the one on the
    // groupMembers text view.
    view = finder.findRequiredView(source, R.id.members_number_frame, "field 'membersNumberFrame' and method 'onClickMembersArrow'");
    target.membersNumberFrame = (FrameLayout) finder.castView(view, R.id.members_number_frame, "field 'membersNumberFrame'");
    unbinder.membersNumberFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMembersArrow(p0);
      }
    });
    // imageFrame and editImageFrame are stored without listeners. The picture inside
    // editProfilePic is what takes the tap.
    view = finder.findRequiredView(source, R.id.image_frame, "field 'imageFrame'");
    target.imageFrame = (FrameLayout) finder.castView(view, R.id.image_frame, "field 'imageFrame'");
    // The edit picture view calls onClick_pic. This is separate from onClick_update_pic, which is
    // bound to the tap label at the end.
    view = finder.findRequiredView(source, R.id.edit_profile_pic, "field 'editProfilePic' and method 'onClick_pic'");
    target.editProfilePic = (ImageView) finder.castView(view, R.id.edit_profile_pic, "field 'editProfilePic'");
    unbinder.editProfilePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_pic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_image_frame, "field 'editImageFrame'");
    target.editImageFrame = (FrameLayout) finder.castView(view, R.id.edit_image_frame, "field 'editImageFrame'");
    // The two EditText fields are stored only, so the activity reads their contents itself.
    view = finder.findRequiredView(source, R.id.final_edit_description, "field 'finalEditDescription'");
    target.finalEditDescription = (EditText) finder.castView(view, R.id.final_edit_description, "field 'finalEditDescription'");
    view = finder.findRequiredView(source, R.id.final_edit_keywords, "field 'finalEditKeywords'");
    target.finalEditKeywords = (EditText) finder.castView(view, R.id.final_edit_keywords, "field 'finalEditKeywords'");
    view = finder.findRequiredView(source, R.id.profile_pic_mask, "field 'profilePicMask'");
    target.profilePicMask = (ImageView) finder.castView(view, R.id.profile_pic_mask, "field 'profilePicMask'");
    view = finder.findRequiredView(source, R.id.pre_group_view_cancel, "field 'pregroupImageCancel' and method 'preGroupCancelClicked'");
    target.pregroupImageCancel = (ImageView) finder.castView(view, R.id.pre_group_view_cancel, "field 'pregroupImageCancel'");
    // The unbinder field is named preGroupCancelView while the target field is
    // pregroupImageCancel. Both hold the same view.
    unbinder.preGroupCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preGroupCancelClicked(p0);
      }
    });
    // Both scroll views are stored, so the activity can choose between the pre-group and the
    // profile layout.
    view = finder.findRequiredView(source, R.id.pre_group_sv, "field 'preGroupSv'");
    target.preGroupSv = (ScrollView) finder.castView(view, R.id.pre_group_sv, "field 'preGroupSv'");
    view = finder.findRequiredView(source, R.id.group_profile_sv, "field 'groupProfileSv'");
    target.groupProfileSv = (ScrollView) finder.castView(view, R.id.group_profile_sv, "field 'groupProfileSv'");
    view = finder.findRequiredView(source, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyBtn' and method 'onClick_try_online_therapy'");
    target.tryOnlineTherapyBtn = (Button) finder.castView(view, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyBtn'");
    unbinder.tryOnlineTherapyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_try_online_therapy(p0);
      }
    });
    // boostTimeLeft is the last view stored as a field.
    view = finder.findRequiredView(source, R.id.boost_time_left, "field 'boostTimeLeft'");
    target.boostTimeLeft = (TextView) finder.castView(view, R.id.boost_time_left, "field 'boostTimeLeft'");
    // This view is looked up only to attach its click handler. No target field receives it, and it
    // still has to exist in the layout, or findRequiredView throws.
    view = finder.findRequiredView(source, R.id.group_profile_tap_label, "method 'onClick_update_pic'");
    unbinder.groupProfileTapLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_update_pic(p0);
      }
    });
    // The caller needs this object to undo the binding, and nothing else here keeps a reference to
    // it.
    return unbinder;
  }

  /**
   * Protected so that a subclass of this binder can return its own InnerUnbinder subtype. This one
   * just wraps target.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds target plus each of the fifteen views that received a click listener, so that unbind can
   * detach them.
   */
  protected static class InnerUnbinder<T extends ActivityCreateGroupProfile> implements Unbinder {
    /**
     * Non-null while bound. unbind() sets it to null, and that null is what marks the binding as
     * already cleared.
     */
    private T target;

    /**
     * Package-private so bind in the enclosing class can assign it directly. It stays null until
     * bind reaches the matching view.
     */
    View writeReviewBttnView;

    View ratingLayoutView;

    View groupMembersView;

    View joinGroupButtonView;

    View postGroupButtonView;

    View member1PicView;

    View member2PicView;

    View member3PicView;

    View member4PicView;

    View member5PicView;

    View membersNumberFrameView;

    View editProfilePicView;

    View preGroupCancelView;

    View tryOnlineTherapyBtnView;

    View groupProfileTapLabelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of silently doing nothing, because the first call already
      // cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Passes the still-set target to the overridable unbind(T) before dropping it, so a subclass
      // override sees a live target.
      unbind(target);
      // Dropping the reference lets the activity be collected even if this unbinder lives on.
      target = null;
    }

    /**
     * Assumes bind finished: it calls setOnClickListener on every recorded view, and a null one
     * would throw NullPointerException. Each listener is cleared before the matching target field
     * is nulled.
     */
    protected void unbind(T target) {
      target.joinHiddenButton = null;
      writeReviewBttnView.setOnClickListener(null);
      target.writeReviewBttn = null;
      target.ratingBar = null;
      target.numberOfReviewsTxt = null;
      ratingLayoutView.setOnClickListener(null);
      target.ratingLayout = null;
      target.groupPic = null;
      target.groupName = null;
      target.groupDescription = null;
      groupMembersView.setOnClickListener(null);
      target.groupMembers = null;
      joinGroupButtonView.setOnClickListener(null);
      target.joinGroupButton = null;
      postGroupButtonView.setOnClickListener(null);
      target.postGroupButton = null;
      target.privateGroupLockView = null;
      target.helperModeIcon = null;
      target.premiumIcon = null;
      target.alertLinearLayout = null;
      target.someoneJoinBttn = null;
      target.someonePostBttn = null;
      target.broadcastMessage = null;
      member1PicView.setOnClickListener(null);
      target.member1Pic = null;
      member2PicView.setOnClickListener(null);
      target.member2Pic = null;
      member3PicView.setOnClickListener(null);
      target.member3Pic = null;
      member4PicView.setOnClickListener(null);
      target.member4Pic = null;
      member5PicView.setOnClickListener(null);
      target.member5Pic = null;
      target.membersNumberPic = null;
      target.membersNumberText = null;
      membersNumberFrameView.setOnClickListener(null);
      target.membersNumberFrame = null;
      target.imageFrame = null;
      editProfilePicView.setOnClickListener(null);
      target.editProfilePic = null;
      target.editImageFrame = null;
      target.finalEditDescription = null;
      target.finalEditKeywords = null;
      target.profilePicMask = null;
      preGroupCancelView.setOnClickListener(null);
      target.pregroupImageCancel = null;
      target.preGroupSv = null;
      target.groupProfileSv = null;
      tryOnlineTherapyBtnView.setOnClickListener(null);
      target.tryOnlineTherapyBtn = null;
      target.boostTimeLeft = null;
      // The tap label's listener is cleared last, and it has no target field to null.
      groupProfileTapLabelView.setOnClickListener(null);
    }
  }
}
