/*
 * Connects ActivityViewFriendProfile's fields and click handlers to the views of its layout for
 * Butter Knife. bind looks up each required id in source through the Finder, casts the view into
 * the target's matching field and, for clickable views, attaches a DebouncingOnClickListener that
 * forwards to the target's handler. Each view that gets a listener is also kept in the
 * InnerUnbinder that bind returns. Calling unbind on that object removes those listeners and nulls
 * the target's view fields. It may be called only once.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talvimex.projecttoe.R;

/**
 * Generic over T so that a subclass of the activity can reuse these bindings. createUnbinder is
 * the point where a subclass binder can supply its own unbinder.
 */
public class ActivityViewFriendProfile$$ViewBinder<T extends ActivityViewFriendProfile> implements ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout that lacks any of these ids fails here
   * instead of leaving a null field. The quoted description names the field or method in that
   * failure message.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before the first lookup so that each click-bound view can be stored into it as soon
    // as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A view with both a field and a click method is looked up once. The same reference then
    // serves the cast, the unbinder slot and the listener.
    view = finder.findRequiredView(source, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyButton' and method 'onClick_upgrade'");
    target.tryOnlineTherapyButton = finder.castView(view, R.id.try_online_therapy_btn, "field 'tryOnlineTherapyButton'");
    // Kept separately from the target field because unbind nulls that field but still needs this
    // view to remove its listener.
    unbinder.view2131820772 = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap runs onClick_upgrade
    // only once rather than opening two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_upgrade(p0);
      }
    });
    // Views bound only to a field are not recorded in the unbinder, because unbind just nulls the
    // field and has no listener to remove.
    view = finder.findRequiredView(source, R.id.profile_pic, "field 'profilePic'");
    target.profilePic = finder.castView(view, R.id.profile_pic, "field 'profilePic'");
    view = finder.findRequiredView(source, R.id.blurred_profile_pic, "field 'blurredProfilePic'");
    target.blurredProfilePic = finder.castView(view, R.id.blurred_profile_pic, "field 'blurredProfilePic'");
    view = finder.findRequiredView(source, R.id.profile_description, "field 'profileDescription'");
    target.profileDescription = finder.castView(view, R.id.profile_description, "field 'profileDescription'");
    view = finder.findRequiredView(source, R.id.userProfile_sendFriendRequest_btn, "field 'sendFriendRequestBtn' and method 'onClick_SendFriendRequest'");
    target.sendFriendRequestBtn = finder.castView(view, R.id.userProfile_sendFriendRequest_btn, "field 'sendFriendRequestBtn'");
    unbinder.view2131820995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_SendFriendRequest(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userProfile_acceptDecline_layout, "field 'acceptDeclineLayout'");
    target.acceptDeclineLayout = finder.castView(view, R.id.userProfile_acceptDecline_layout, "field 'acceptDeclineLayout'");
    view = finder.findRequiredView(source, R.id.userProfile_friendReqSent, "field 'friendReqSentView'");
    target.friendReqSentView = finder.castView(view, R.id.userProfile_friendReqSent, "field 'friendReqSentView'");
    view = finder.findRequiredView(source, R.id.userProfile_blockFriend_btn, "field 'blockFriendBtn' and method 'onClick_BlockFriend'");
    target.blockFriendBtn = finder.castView(view, R.id.userProfile_blockFriend_btn, "field 'blockFriendBtn'");
    unbinder.view2131821000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_BlockFriend(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_profile_Loading, "field 'profileLoading'");
    target.profileLoading = finder.castView(view, R.id.view_profile_Loading, "field 'profileLoading'");
    view = finder.findRequiredView(source, R.id.activity_txt, "field 'activityTv'");
    target.activityTv = finder.castView(view, R.id.activity_txt, "field 'activityTv'");
    view = finder.findRequiredView(source, R.id.number_of_posts_txt, "field 'numberOfPostsTv'");
    target.numberOfPostsTv = finder.castView(view, R.id.number_of_posts_txt, "field 'numberOfPostsTv'");
    view = finder.findRequiredView(source, R.id.number_of_friends_txt, "field 'numberOfFriendsTv'");
    target.numberOfFriendsTv = finder.castView(view, R.id.number_of_friends_txt, "field 'numberOfFriendsTv'");
    view = finder.findRequiredView(source, R.id.number_of_support_groups_txt, "field 'numberOfSupportGroupsTv'");
    target.numberOfSupportGroupsTv = finder.castView(view, R.id.number_of_support_groups_txt, "field 'numberOfSupportGroupsTv'");
    view = finder.findRequiredView(source, R.id.rating_layout, "field 'ratingLayout' and method 'openReviewPage'");
    target.ratingLayout = finder.castView(view, R.id.rating_layout, "field 'ratingLayout'");
    unbinder.view2131820747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openReviewPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.write_review_button, "field 'writeReviewBttn' and method 'openAddReviewPage'");
    target.writeReviewBttn = finder.castView(view, R.id.write_review_button, "field 'writeReviewBttn'");
    unbinder.view2131820746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAddReviewPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    target.numberOfReviewsTxt = finder.castView(view, R.id.number_of_reviews_txt, "field 'numberOfReviewsTxt'");
    view = finder.findRequiredView(source, R.id.userProfile_sendFriendRequest_layout, "field 'sendFriendRequestLayout'");
    target.sendFriendRequestLayout = finder.castView(view, R.id.userProfile_sendFriendRequest_layout, "field 'sendFriendRequestLayout'");
    view = finder.findRequiredView(source, R.id.userProfile_friendReqSent_layout, "field 'friendReqSentLayout'");
    target.friendReqSentLayout = finder.castView(view, R.id.userProfile_friendReqSent_layout, "field 'friendReqSentLayout'");
    view = finder.findRequiredView(source, R.id.userProfile_deleteFriend_layout, "field 'deleteFriendLayout'");
    target.deleteFriendLayout = finder.castView(view, R.id.userProfile_deleteFriend_layout, "field 'deleteFriendLayout'");
    view = finder.findRequiredView(source, R.id.userProfile_blockFriend_layout, "field 'BlockFriendLayout'");
    target.BlockFriendLayout = finder.castView(view, R.id.userProfile_blockFriend_layout, "field 'BlockFriendLayout'");
    view = finder.findRequiredView(source, R.id.ambassador_badge, "field 'ambassadorBadge' and method 'openAmbassadorDescription'");
    target.ambassadorBadge = finder.castView(view, R.id.ambassador_badge, "field 'ambassadorBadge'");
    unbinder.view2131820775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAmbassadorDescription(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    target.badgesRow1Layout = finder.castView(view, R.id.badges_row1_layout, "field 'badgesRow1Layout'");
    // These containers have a click method but no field, so the unbinder slot is the only
    // reference kept to them.
    view = finder.findRequiredView(source, R.id.posts_linearLayout, "method 'openProfileOwnerPosts'");
    unbinder.view2131820992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openProfileOwnerPosts(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.friends_linearLayout, "method 'openProfileOwnerFriends'");
    unbinder.view2131820787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openProfileOwnerFriends(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.support_groups_linearLayout, "method 'openProfileOwnerSupportGroups'");
    unbinder.view2131820790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openProfileOwnerSupportGroups(p0);
      }
    });
    // The decline and accept buttons are also bound only for clicks; they sit inside
    // acceptDeclineLayout, whose field is bound above.
    view = finder.findRequiredView(source, R.id.userProfile_declineRequest_btn, "method 'onClick_DenyFriendRequest'");
    unbinder.view2131821003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_DenyFriendRequest(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userProfile_acceptRequest_btn, "method 'onClick_AcceptFriendRequest'");
    unbinder.view2131821002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick_AcceptFriendRequest(p0);
      }
    });
    // The caller must keep this object to undo the bindings, because the target holds no reference
    // to it.
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass binder can return an unbinder that clears additional
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus each of the views that received a click listener. The view fields have
   * package visibility so that bind can fill them directly.
   */
  protected static class InnerUnbinder<T extends ActivityViewFriendProfile> implements Unbinder {
    /**
     * Set to null after the first unbind; that null is how a second call is detected.
     */
    private T target;

    View view2131820772;

    View view2131820995;

    View view2131821003;

    View view2131820746;

    View view2131820747;

    View view2131820775;

    View view2131821000;

    View view2131821002;

    View view2131820992;

    View view2131820790;

    View view2131820787;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A repeated unbind throws instead of returning quietly, so a double release shows up at
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Runs in the same order as bind. Views bound only for clicks have no target field, so for
     * those only the listener is removed. An override in a subclass replaces this clearing, so it
     * has to call through for these fields and listeners to be reset.
     */
    protected void unbind(T target) {
      view2131820772.setOnClickListener(null);
      target.tryOnlineTherapyButton = null;
      target.profilePic = null;
      target.blurredProfilePic = null;
      target.profileDescription = null;
      view2131820995.setOnClickListener(null);
      target.sendFriendRequestBtn = null;
      target.acceptDeclineLayout = null;
      target.friendReqSentView = null;
      view2131821000.setOnClickListener(null);
      target.blockFriendBtn = null;
      target.profileLoading = null;
      target.activityTv = null;
      target.numberOfPostsTv = null;
      target.numberOfFriendsTv = null;
      target.numberOfSupportGroupsTv = null;
      view2131820747.setOnClickListener(null);
      target.ratingLayout = null;
      view2131820746.setOnClickListener(null);
      target.writeReviewBttn = null;
      target.ratingBar = null;
      target.numberOfReviewsTxt = null;
      target.sendFriendRequestLayout = null;
      target.friendReqSentLayout = null;
      target.deleteFriendLayout = null;
      target.BlockFriendLayout = null;
      view2131820775.setOnClickListener(null);
      target.ambassadorBadge = null;
      target.badgesRow1Layout = null;
      view2131820992.setOnClickListener(null);
      view2131820787.setOnClickListener(null);
      view2131820790.setOnClickListener(null);
      view2131821003.setOnClickListener(null);
      view2131821002.setOnClickListener(null);
    }
  }
}
