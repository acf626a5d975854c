/*
 * Shows another user's profile and lets the signed-in user add, accept, decline, delete, block,
 * flag or ban that user. onCreate reads the session and the friend's name, then requests the
 * profile, the badges and the statistics. Badges and statistics return as Bolts tasks continued on
 * the UI thread, while the profile and most relationship actions reply through Otto ToeEvents
 * handled in onEvent. A string relation status in friendProfile decides which buttons, layouts and
 * menu items appear, and onEvent rewrites that status after each successful action. The menu and
 * the profile may arrive in either order, so both paths call loadProfileData. Several actions set
 * RESULT_OK on the returned intent, some with IS_USER_CHANGED.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.BadgeType;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabChat;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityViewFriendProfile extends ActivityBase {
    private static final String TAG = ActivityViewFriendProfile.class.getName();
    /**
     * Intent extra key under which the caller passes the username whose profile is shown. onCreate
     * finishes when this extra is missing or empty.
     */
    public static final String FRIEND_USER_NAME = "friend_user_name";
    /**
     * Extra key used to hand the profile owner's username to the review, posts, friends and
     * support-group screens.
     */
    public static final String PROFILE_USERNAME = "profile_username";
    /**
     * Boolean extra set to true on the result intent after a block, delete, flag or unflag, so the
     * caller can tell that this relation changed.
     */
    public static final String IS_USER_CHANGED = "is_user_changed";
    public static final int OPEN_FRIEND_PROFILE_REQUEST_CODE = 89;
    /**
     * Used when starting both review screens; onActivityResult reacts to this code only when it
     * comes back with RESULT_OK.
     */
    public static final int USER_REVIEWS_REQUEST_CODE = 87;
    public static final int FLAGGED_USER_REQUEST_CODE = 90;

    /**
     * Filled by ButterKnife.bind in onCreate; none of these view fields may be used before that
     * call.
     */
    @BindView(R.id.try_online_therapy_btn)
    Button tryOnlineTherapyButton;
    @BindView(R.id.profile_pic)
    ImageView profilePic;
    @BindView(R.id.blurred_profile_pic)
    ImageView blurredProfilePic;
    @BindView(R.id.profile_description)
    TextView profileDescription;
    @BindView(R.id.userProfile_sendFriendRequest_btn)
    Button sendFriendRequestBtn;
    @BindView(R.id.userProfile_acceptDecline_layout)
    LinearLayout acceptDeclineLayout;
    @BindView(R.id.userProfile_friendReqSent)
    Button friendReqSentView;
    @BindView(R.id.userProfile_blockFriend_btn)
    Button blockFriendBtn;
    @BindView(R.id.view_profile_Loading)
    ProgressBar profileLoading;
    @BindView(R.id.activity_txt)
    TextView activityTv;
    @BindView(R.id.number_of_posts_txt)
    TextView numberOfPostsTv;
    @BindView(R.id.number_of_friends_txt)
    TextView numberOfFriendsTv;
    @BindView(R.id.number_of_support_groups_txt)
    TextView numberOfSupportGroupsTv;
    @BindView(R.id.rating_layout)
    LinearLayout ratingLayout;
    @BindView(R.id.write_review_button)
    Button writeReviewBttn;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.number_of_reviews_txt)
    TextView numberOfReviewsTxt;
    @BindView(R.id.userProfile_sendFriendRequest_layout)
    LinearLayout sendFriendRequestLayout;
    @BindView(R.id.userProfile_friendReqSent_layout)
    LinearLayout friendReqSentLayout;
    @BindView(R.id.userProfile_deleteFriend_layout)
    LinearLayout deleteFriendLayout;
    @BindView(R.id.userProfile_blockFriend_layout)
    LinearLayout BlockFriendLayout;
    @BindView(R.id.ambassador_badge)
    ImageButton ambassadorBadge;
    @BindView(R.id.badges_row1_layout)
    TableRow badgesRow1Layout;

    /**
     * Copied in onCreate from the logged-in user and the intent. Each server action checks that
     * these values are non-empty before calling toeController.
     */
    String friendUserName, myUserName, accessToken;
    /**
     * Null until a ViewFriendProfileOK event delivers it. Click handlers and dialogs guard on it,
     * and onEvent updates its relation status and flag after successful actions so that later
     * dialogs and menu states match what was done.
     */
    Profile friendProfile;
    ToeUser currentUser;
    /**
     * Options menu captured in onCreateOptionsMenu. It is null before that, which is why each menu
     * update here checks it first.
     */
    Menu menu;
    /**
     * Last badge result, kept so that badgeClicked can read the ambassador status when an icon is
     * tapped.
     */
    ToeBadges badges;

    /**
     * Static, so its value is shared across instances and outlives this activity. When it holds
     * "1", the next back press here first opens the news feed tab and resets it to "0".
     */
    public static String indicatorForFriendProfile = "0";
    /**
     * Badge id lists from the last ToeBadges result. They are read at click time by badgeClicked
     * and handed on as ArrayList extras.
     */
    private List<Integer> obtainedBadges;
    private List<Integer> nonObtainedBadges;
    private MixpanelAPI mixpanel;

    /**
     * Token handed to MixpanelAPI.getInstance in onCreate.
     */
    private final static String MIXPANEL_TOKEN_KEY = "YOUR_MIXPANEL_TOKEN";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_friend_profile);
        ButterKnife.bind(this);

        // Assigned before any early finish below. That way onDestroy, which flushes mixpanel, and
        // the track calls never see it unset.
        mixpanel = MixpanelAPI.getInstance(this.getApplication(), MIXPANEL_TOKEN_KEY);

        // Shows the default placeholder picture until a profile arrives. loadProfileData shows the
        // same drawable again when the profile has no usable picture.
        ImageLoader.getInstance().displayImage("drawable://2130837694", profilePic);

        // No logged-in user means there is nothing to act as. The return stops the rest of
        // onCreate from dereferencing currentUser.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        if (currentUser == null) {
            finish();
            return;
        }
        myUserName = currentUser.getUserName();
        accessToken = currentUser.getAccessToken();
        friendUserName = getFriendUserName();

        // Every request below needs all three values. If any one is missing, the screen closes
        // without sending a request.
        if (Utilities.isNullOrEmpty(accessToken) || Utilities.isNullOrEmpty(myUserName)
                || Utilities.isNullOrEmpty(friendUserName)) {
            finish();
        } else {
            // The three requests are started one after another without waiting. Each reply fills
            // its own views, so their arrival order does not matter.
            getFriendProfile();
            getUserBadges();
            getUserStatistics();
        }

    }

    /**
     * The reply does not come back from this call; it arrives as a ViewFriendProfileOK or
     * ViewFriendProfileFailed event in onEvent. With no connection nothing is sent, and the
     * loading spinner stays visible because only loadProfileData hides it.
     */
    private void getFriendProfile() {
        if (toeController.isConnectedToInternet(this)) {
            toeController.getFriendProfile(myUserName, friendUserName, accessToken);
        }
    }

    /**
     * Applies friendProfile to the views. It is called from onEvent on the UI thread, once per
     * received profile, and again by onCreateOptionsMenu when the profile came first.
     */
    private void loadProfileData() {
        Log.d(TAG, "loadProfileData");

        if (friendProfile != null) {
            setTitle(friendUserName);

            profileDescription.setText(friendProfile.getDescription());
            // The user_activity string is a format pattern that gets the profile username as its
            // single argument.
            activityTv.setText(String.format(getResources().getString(R.string.user_activity), friendProfile.getUserName()));

            // The options menu may not exist yet if the profile arrives before
            // onCreateOptionsMenu, which then calls this again.
            if (menu != null) {
                // A flagged profile always shows the unflag icon and title. An unflagged one shows
                // the flag action, except when the status is "2", the status that shows
                // deleteFriendLayout; in that case the item is hidden.
                if (friendProfile.isFlagged()) {
                    menu.findItem(R.id.flag_user).setVisible(true);
                    menu.findItem(R.id.flag_user).setIcon(R.drawable.unflag);
                    menu.findItem(R.id.flag_user).setTitle(R.string.un_flag_user);
                } else if (!(friendProfile.getRelationStatusId().equals("2"))) {
                    menu.findItem(R.id.flag_user).setVisible(true);
                    menu.findItem(R.id.flag_user).setIcon(R.drawable.flagged);
                    menu.findItem(R.id.flag_user).setTitle(R.string.flag_user);
                } else {
                    menu.findItem(R.id.flag_user).setVisible(false);
                }
            }

            // When reviews exist, the write button is hidden and the stars appear with the count
            // in parentheses. For example, 3 reviews averaging 4.5 give 4.5 stars and the text
            // "(3)". With zero reviews, only the write button shows.
            if (friendProfile.getNoOfReviews() > 0) {
                writeReviewBttn.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(friendProfile.getAvgRating());
                numberOfReviewsTxt.setText("(" + friendProfile.getNoOfReviews() + ")");
            } else {
                writeReviewBttn.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.GONE);
            }

            Log.d(TAG, "getRelationStatusId: " + friendProfile.getRelationStatusId());
            // The cases match the text of the status, so "null" is a literal string value here,
            // not a Java null. "null", "3" and "4" are handled the same way, offering add friend.
            // The switch only ever makes views visible, and a status that matches no case leaves
            // every relation control hidden.
            switch (friendProfile.getRelationStatusId()) {
                case "null":
                    sendFriendRequestBtn.setVisibility(View.VISIBLE);
                    sendFriendRequestLayout.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        menu.findItem(R.id.action_add_friend).setVisible(true);
                    }
                    break;
                case "-1":
                    friendReqSentView.setVisibility(View.VISIBLE);
                    friendReqSentLayout.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    acceptDeclineLayout.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    if (menu != null) {
                        menu.findItem(R.id.action_friend_relation).setVisible(true);
                    }
                    deleteFriendLayout.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    sendFriendRequestBtn.setVisibility(View.VISIBLE);
                    sendFriendRequestLayout.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        menu .findItem(R.id.action_add_friend).setVisible(true);
                    }
                    break;
                case "4":
                    sendFriendRequestBtn.setVisibility(View.VISIBLE);
                    sendFriendRequestLayout.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        menu.findItem(R.id.action_add_friend).setVisible(true);
                    }
                    break;
                // Status "5" shows the blocked-request message and closes the screen instead of
                // showing the profile.
                case "5":
                    Toast.makeText(getApplicationContext(), R.string.blocked_friend_request_failed_msg, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // "-5" is the value onEvent assigns after BlockFriendOK. It offers only the
                // add-friend menu item and no inline controls.
                case "-5":
                    if (menu != null) {
                        menu.findItem(R.id.action_add_friend).setVisible(true);
                    }
                    break;
            }
        }

        // load pictureURL
        if (friendProfile.getPicUrl() != null
                && !friendProfile.getPicUrl().isEmpty()
                && !friendProfile.getPicUrl().equalsIgnoreCase(getString(R.string.default_profile_pic_name))) {
            // The picture is skipped when the name is null, empty or equal, ignoring case, to the
            // default picture name. Otherwise two URLs are built from the image server base plus a
            // size prefix. For example, pic.jpg gives SERVER_URL_IMAGE followed by
            // "640x640_pic.jpg" and by "250x250_pic.jpg".
            String rectangleImgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "640x640_", friendProfile.getPicUrl());
            String circleImgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", friendProfile.getPicUrl());
            Log.d(TAG, "rectangleImgURL" + rectangleImgURL);
            Log.d(TAG, "circleImgURL" + circleImgURL);
            // The 250 image goes into profilePic. The 640 one is passed to
            // Utilities.loadImageASync with generalImageOptions.
            ImageLoader.getInstance().displayImage(circleImgURL, profilePic);
            Utilities.loadImageASync(rectangleImgURL, generalImageOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837694", profilePic);
        }
        // The spinner is hidden only here, so it stays up until a profile has been applied.
        profileLoading.setVisibility(View.GONE);
    }

    /**
     * Returns null when the caller supplied no FRIEND_USER_NAME extra; onCreate treats that as a
     * reason to finish.
     */
    private String getFriendUserName() {
        return getIntent().getStringExtra(FRIEND_USER_NAME);
    }

    @OnClick(R.id.userProfile_sendFriendRequest_btn)
    public void onClick_SendFriendRequest(View v) {
        sendFriendRequest();
    }

    /**
     * Used by both the inline button and the add-friend menu item. Success or failure arrives as
     * SendFriendRequestOK or SendFriendRequestFailed in onEvent, which swaps the controls.
     */
    private void sendFriendRequest() {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.sendFriendRequest("00", myUserName, friendUserName, accessToken);
            }
        }
    }

    /**
     * Both review screens use USER_REVIEWS_REQUEST_CODE, so a RESULT_OK from either one makes
     * onActivityResult reload this screen.
     */
    @OnClick(R.id.write_review_button)
    public void openAddReviewPage(View v) {
        if (currentUser != null && friendProfile != null) {
            Intent iAddNewReview = new Intent(this, ActivityAddUserReview.class);
            iAddNewReview.putExtra(PROFILE_USERNAME, friendProfile.getUserName());
            startActivityForResult(iAddNewReview, ActivityViewFriendProfile.USER_REVIEWS_REQUEST_CODE);
        }
    }

    /**
     * These navigation handlers do nothing until the profile has loaded, because they pass
     * friendProfile's username rather than friendUserName.
     */
    @OnClick(R.id.posts_linearLayout)
    public void openProfileOwnerPosts(View v) {
        if (currentUser != null && friendProfile != null) {
            Intent iProfileOwnerPosts = new Intent(this, ActivityProfileOwnerPosts.class);
            iProfileOwnerPosts.putExtra(PROFILE_USERNAME, friendProfile.getUserName());
            startActivity(iProfileOwnerPosts);
        }
    }

    @OnClick(R.id.friends_linearLayout)
    public void openProfileOwnerFriends(View v) {
        if (currentUser != null && friendProfile != null) {
            Intent iProfileOwnerPosts = new Intent(this, ActivityProfileOwnerFriends.class);
            iProfileOwnerPosts.putExtra(PROFILE_USERNAME, friendProfile.getUserName());
            startActivity(iProfileOwnerPosts);
        }
    }

    @OnClick(R.id.support_groups_linearLayout)
    public void openProfileOwnerSupportGroups(View v) {
        if (currentUser != null && friendProfile != null) {
            System.out.println("openProfileOwnerSupportGroups clicked");
            Intent iProfileOwnerGroups = new Intent(this, ActivityProfileOwnerSupportGroups.class);
            iProfileOwnerGroups.putExtra(PROFILE_USERNAME, friendProfile.getUserName());
            startActivity(iProfileOwnerGroups);
        }
    }

    /**
     * Depends on mixpanel, which onCreate sets before any possible early exit.
     */
    @OnClick(R.id.try_online_therapy_btn)
    public void onClick_upgrade(View v) {
        CustomAlertDialog.displayOnlineTherapyInfoDialog(this);
        mixpanel.track("Try Online Therapy Friend");
    }

    @OnClick(R.id.rating_layout)
    public void openReviewPage(View v) {
        if (currentUser != null && friendProfile != null) {
            Intent reviewWall = new Intent(this, ActivityUserReviewPage.class);
            reviewWall.putExtra(PROFILE_USERNAME, friendProfile.getUserName());
            startActivityForResult(reviewWall, ActivityViewFriendProfile.USER_REVIEWS_REQUEST_CODE);
        }
    }

    @OnClick(R.id.userProfile_declineRequest_btn)
    public void onClick_DenyFriendRequest(View v) {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.denyFriendRequest(myUserName, friendUserName, accessToken);
            }
        }
    }

    @OnClick(R.id.userProfile_acceptRequest_btn)
    public void onClick_AcceptFriendRequest(View v) {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.acceptFriendRequest(myUserName, friendUserName, accessToken);
            }
        }
    }

    /**
     * Unlike blockUser, this inline button sends the block without a confirmation dialog.
     * BlockFriendOK in onEvent then starts the ban vote.
     */
    @OnClick(R.id.userProfile_blockFriend_btn)
    public void onClick_BlockFriend(View v) {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.blockFriend(myUserName, friendUserName, accessToken);
            }
        }
    }

    /**
     * Deletes each Layer conversation that includes friendName, using
     * DeletionMode.ALL_PARTICIPANTS. It then asks participantProvider for the friends list again.
     * Called after a delete, a block and a moderator ban.
     */
    public void deleteFriendConversations(String friendName) {
        Log.d(TAG, "deleteFriendConversations");
        List<Conversation> friendConversationsList = layerClient.getConversationsWithParticipants(friendName);
        for (Conversation friendConv : friendConversationsList) {
            friendConv.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        }
        participantProvider.getUserFriendsList();
    }


    /**
     * Bottom-anchored dialog built on friend_relation_dialog_layout. It reveals only block and
     * flag or unflag, plus ban for moderators. Each of its buttons dismisses the dialog after
     * starting its action.
     */
    private void showFlagBlockOptions() {

        if (friendProfile != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.friend_relation_dialog_layout);
            // A transparent window background plus BOTTOM gravity make the layout show as a panel
            // at the bottom of the screen rather than a centred box.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(wlp);

            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button blockFriend = (Button) dialog.findViewById(R.id.block_friend_bttn);
            Button flagUnFlagFriend = (Button) dialog.findViewById(R.id.flag_unFlag_friend_bttn);
            Button banUser = (Button) dialog.findViewById(R.id.ban_friend_bttn);

            // Dereferences currentUser without a check. That works because friendProfile, checked
            // above, can only be set after onCreate has confirmed a logged-in user.
            if (currentUser.isModerator()) {
                banUser.setVisibility(View.VISIBLE);
            }
            blockFriend.setVisibility(View.VISIBLE);
            flagUnFlagFriend.setVisibility(View.VISIBLE);
            // The button text follows the current flag state, so it always names the action a tap
            // will perform.
            if (friendProfile.isFlagged()) {
                flagUnFlagFriend.setText(R.string.un_flag_user_profile_btn);
            } else {
                flagUnFlagFriend.setText(R.string.flag_user_profile_btn);
            }

            blockFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockUser();
                    dialog.dismiss();
                }
            });
            flagUnFlagFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flagUnFlagUserProfile();
                    dialog.dismiss();
                }
            });

            banUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)) {
                        confirmBanUserByModerator();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Uses the same layout as showFlagBlockOptions, but the visible buttons depend on the relation
     * status. "2" offers delete, flag and block; "1" offers accept and deny with add hidden;
     * "null", "3" and "4" offer add. "-1" and "-5" keep the layout's default visibility. The ban
     * button appears for moderators whatever the status.
     */
    private void showRelationDialog() {
        if (friendProfile != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.friend_relation_dialog_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(wlp);

            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button addFriend = (Button) dialog.findViewById(R.id.add_friend_bttn);
            Button acceptFriend = (Button) dialog.findViewById(R.id.accept_friend_bttn);
            Button denyFriend = (Button) dialog.findViewById(R.id.deny_friend_bttn);
            Button deleteFriend = (Button) dialog.findViewById(R.id.delete_friend_bttn);
            Button banUser = (Button) dialog.findViewById(R.id.ban_friend_bttn);
            Button blockFriend = (Button) dialog.findViewById(R.id.block_friend_bttn);
            Button flagUnFlagFriend = (Button) dialog.findViewById(R.id.flag_unFlag_friend_bttn);

            if (currentUser.isModerator()) {
                banUser.setVisibility(View.VISIBLE);
            }
            if (friendProfile.isFlagged()) {
                flagUnFlagFriend.setText(R.string.un_flag_user_profile_btn);
            } else {
                flagUnFlagFriend.setText(R.string.flag_user_profile_btn);
            }
            switch (friendProfile.getRelationStatusId()) {
                case "2":
                    deleteFriend.setVisibility(View.VISIBLE);
                    flagUnFlagFriend.setVisibility(View.VISIBLE);
                    blockFriend.setVisibility(View.VISIBLE);
                    break;
                case "-1":
                    break;
                case "1":
                    acceptFriend.setVisibility(View.VISIBLE);
                    denyFriend.setVisibility(View.VISIBLE);
                    addFriend.setVisibility(View.GONE);
                    break;
                case "null":
                    addFriend.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    addFriend.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    addFriend.setVisibility(View.VISIBLE);
                    break;
                case "-5":
                    break;
            }

            // Dismisses only when the credentials check passes, so with a missing value the dialog
            // stays open. Accept and deny below behave the same way.
            addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                            && !Utilities.isNullOrEmpty(friendUserName)) {
                        if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                            toeController.sendFriendRequest("00", myUserName, friendUserName, accessToken);
                        }
                        dialog.dismiss();
                    }
                }
            });

            acceptFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                            && !Utilities.isNullOrEmpty(friendUserName)) {
                        if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                            toeController.acceptFriendRequest(myUserName, friendUserName, accessToken);
                        }
                        dialog.dismiss();
                    }
                }
            });
            denyFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                            && !Utilities.isNullOrEmpty(friendUserName)) {
                        if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                            toeController.denyFriendRequest(myUserName, friendUserName, accessToken);
                        }
                        dialog.dismiss();
                    }
                }
            });
            // Delete asks for a second confirmation. The outer dialog is dismissed at once while
            // the confirmation Task continues on its own. onSuccess runs only if that Task did not
            // fail, and the inner continuation runs only after deleteFriend's task succeeds.
            deleteFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                            && !Utilities.isNullOrEmpty(friendUserName)) {
                        CustomAlertDialog.displayConfirmDialog(R.string.delete_friend_dialog_title,
                                R.string.delete_friend_dialog_msg,
                                ActivityViewFriendProfile.this)
                                .onSuccess(new Continuation<Boolean, Object>() {
                                    @Override
                                    public Object then(Task<Boolean> task) throws Exception {
                                        if (task.getResult()) {
                                            if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                                                toeController.deleteFriend(myUserName, friendUserName, accessToken).onSuccess(new Continuation<Void, Object>() {
                                                    @Override
                                                    public Object then(Task<Void> task) throws Exception {
                                                        // Reuses this activity's own intent as the result
                                                        // and marks it changed, then removes the shared
                                                        // conversations so the chat list drops this user.
                                                        Intent friendFlagged = getIntent();
                                                        friendFlagged.putExtra(IS_USER_CHANGED, true);
                                                        setResult(Activity.RESULT_OK, friendFlagged);
                                                        deleteFriendConversations(friendUserName);
                                                        return null;
                                                    }
                                                });

                                            }
                                        }
                                        return null;
                                    }
                                });
                    }
                    dialog.dismiss();
                }
            });

            banUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                            && !Utilities.isNullOrEmpty(friendUserName)) {
                        confirmBanUserByModerator();
                    }
                    dialog.dismiss();
                }
            });

            blockFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockUser();
                    dialog.dismiss();
                }
            });

            flagUnFlagFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flagUnFlagUserProfile();
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Confirmed block, reached from both dialogs. When blockFriend's task succeeds, it marks the
     * result changed and deletes the conversations here. Any BlockFriendOK event handled in
     * onEvent separately refreshes the lists and starts the ban vote.
     */
    private void blockUser() {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            CustomAlertDialog.displayConfirmDialog(R.string.block_friend_dialog_title,
                    R.string.block_friend_dialog_msg,
                    ActivityViewFriendProfile.this)
                    .onSuccess(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (task.getResult()) {
                                if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                                    // Nothing happens when the user confirms while offline: no
                                    // request is sent and no message is shown.
                                    toeController.blockFriend(myUserName, friendUserName, accessToken).onSuccess(new Continuation<Void, Object>() {
                                        @Override
                                        public Object then(Task<Void> task) throws Exception {
                                            Log.d(TAG, "Block onSuccess ");

                                            Intent friendFlagged = getIntent();
                                            friendFlagged.putExtra(IS_USER_CHANGED, true);
                                            setResult(Activity.RESULT_OK, friendFlagged);

                                            deleteFriendConversations(friendUserName);
                                            return null;
                                        }
                                    });
                                }
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * First of two confirmations before a ban vote. continueWith runs even when the dialog task
     * faulted, which is why isFaulted is checked before getResult. Any answer other than a clean
     * yes closes the screen.
     */
    private void voteToBanUser() {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            CustomAlertDialog.displayConfirmDialog(R.string.ban_user_dialog_title,
                    R.string.ban_user_dialog_msg,
                    ActivityViewFriendProfile.this)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (!task.isFaulted() && task.getResult()) {
                                confirmVoteToBanUser();
                            } else {
                                finish();
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Second confirmation. Only a yes with a connection sends voteForBanUser, whose outcome
     * arrives as VoteForBanUserOK or VoteForBanUserError; both of those finish the activity. A yes
     * while offline sends nothing and leaves the screen open.
     */
    private void confirmVoteToBanUser() {
        CustomAlertDialog.displayConfirmDialog(R.string.ban_user_dialog_title,
                R.string.ban_user_confirm_dialog_msg,
                ActivityViewFriendProfile.this)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (!task.isFaulted() && task.getResult()) {
                            if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                                toeController.voteForBanUser(myUserName, friendUserName, accessToken);
                            }
                        } else {
                            finish();
                        }
                        return null;
                    }
                });
    }

    /**
     * The moderator path uses a single confirmation with the same pattern. Declining or a faulted
     * dialog closes the screen, and a yes while online sends banUserByModerator.
     */
    private void confirmBanUserByModerator() {
        CustomAlertDialog.displayConfirmDialog(R.string.ban_user_dialog_title,
                R.string.ban_user_confirm_dialog_msg,
                ActivityViewFriendProfile.this)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (!task.isFaulted() && task.getResult()) {
                            if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                                toeController.banUserByModerator(myUserName, friendUserName, accessToken);
                            }
                        } else {
                            finish();
                        }
                        return null;
                    }
                });
    }


    /**
     * The dialog message and the call chosen after confirmation both read friendProfile.isFlagged
     * at the moment they run. The result intent is marked changed as soon as the request is sent,
     * before FlagProfileOK or UnFlagProfileOK confirms it.
     */
    private void flagUnFlagUserProfile() {
        if (!Utilities.isNullOrEmpty(accessToken) && !Utilities.isNullOrEmpty(myUserName)
                && !Utilities.isNullOrEmpty(friendUserName)) {
            int msgId;
            if (friendProfile.isFlagged()) {
                msgId = R.string.unFlag_friend_dialog_msg;
            } else {
                msgId = R.string.flag_friend_dialog_msg;
            }
            CustomAlertDialog.displayConfirmDialog(R.string.flag_friend_dialog_title, msgId,
                    ActivityViewFriendProfile.this)
                    .onSuccess(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (task.getResult()) {
                                if (toeController.isConnectedToInternet(ActivityViewFriendProfile.this)) {
                                    // The local flag is not changed here; the FlagProfileOK or
                                    // UnFlagProfileOK event switches it, along with the menu icon.
                                    if (!(friendProfile.isFlagged())) {
                                        toeController.flagProfile(myUserName, friendUserName, friendProfile.getPicUrl(), accessToken);

                                        Intent friendFlagged = getIntent();
                                        friendFlagged.putExtra(IS_USER_CHANGED, true);
                                        setResult(Activity.RESULT_OK, friendFlagged);
                                    } else {
                                        toeController.unFlagProfile(myUserName, friendUserName, friendProfile.getPicUrl(), accessToken);

                                        Intent friendFlagged = getIntent();
                                        friendFlagged.putExtra(IS_USER_CHANGED, true);
                                        setResult(Activity.RESULT_OK, friendFlagged);
                                    }
                                }
                            }
                            return null;
                        }
                    });
        }
    }


    // get user statistics
    private void getUserStatistics() {
        Log.d(TAG, "getUserStatistics");
        if (!toeController.isConnectedToInternet(this) || friendUserName == null || currentUser == null) {
            finish();
        }
        // continueWith on UI_THREAD_EXECUTOR runs the handler on the main thread for both success
        // and failure, and the TextView updates below need that thread.
        toeController.getUserProfileStatistics(currentUser.getUserName(), friendUserName, currentUser.getAccessToken())
                .continueWith(new Continuation<UserProfileStatistics, Void>() {
                    @Override
                    public Void then(Task<UserProfileStatistics> task) throws Exception {
                        // Each count is shown as its decimal text, so 12 posts becomes "12". A
                        // faulted task writes "0" into all three fields, so the counters never
                        // stay blank once a reply arrives.
                        if (!task.isFaulted()) {
                            UserProfileStatistics statistics = task.getResult();
                            numberOfPostsTv.setText(statistics.getPostsCount() + "");
                            numberOfSupportGroupsTv.setText(statistics.getSupportGroupsCount() + "");
                            numberOfFriendsTv.setText(statistics.getFriendsCount() + "");
                        } else {
                            Log.d(TAG, "result of Statistics error" + task.getError().getMessage());
                            numberOfPostsTv.setText("0");
                            numberOfSupportGroupsTv.setText("0");
                            numberOfFriendsTv.setText("0");
                        }
                        return null;
                    }

                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fills badgesRow1Layout with colored icons for each recognised obtained badge, then gray
     * icons for non-obtained ones. Gray icons are added only when fewer than five badges were
     * obtained, and only until five icons in total are shown. Ids that match no case are skipped
     * and not counted.
     */
    private void getUserBadges() {
        if (!toeController.isConnectedToInternet(this) || friendUserName == null || currentUser == null) {
            finish();
        }
        toeController.getProfileBadges(friendUserName, currentUser.getUserName(), currentUser.getAccessToken())
                .onSuccess(new Continuation<ToeBadges, Object>() {
                    @Override
                    public Object then(Task<ToeBadges> task) throws Exception {

                        // onSuccess skips this continuation when the request failed, and a null
                        // result is ignored as well. In both cases the row stays empty.
                        badges = task.getResult();
                        if (badges != null) {
                            obtainedBadges = badges.getObtainedBadges();
                            nonObtainedBadges = badges.getNonObtainedBadges();
                            LayoutInflater inflater = LayoutInflater.from(ActivityViewFriendProfile.this);
                            int displayedBadges = 0;
                            for (Integer badgeType : obtainedBadges) {
                                switch (badgeType) {
                                    // Inflating with the row as parent but attachToRoot false
                                    // gives the icon the row's layout params. addView then
                                    // attaches it exactly once.
                                    case BadgeType.IS_HELPER:
                                        ImageView helperImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        helperImage.setImageResource(R.drawable.helper_colored);
                                        helperImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(helperImage);
                                        displayedBadges++;
                                        break;
                                    case BadgeType.SOCIAL:
                                        ImageView socialImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        socialImage.setImageResource(R.drawable.social_colored);
                                        socialImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(socialImage);
                                        displayedBadges++;
                                        break;
                                    case BadgeType.GRATITUDE:
                                        ImageView gratitudeImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        gratitudeImage.setImageResource(R.drawable.gratitude_colored);
                                        gratitudeImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(gratitudeImage);
                                        displayedBadges++;
                                        break;
                                    case BadgeType.FRIENDSHIP:
                                        ImageView friendshipImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        friendshipImage.setImageResource(R.drawable.friendship_colored);
                                        friendshipImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(friendshipImage);
                                        displayedBadges++;
                                        break;
                                    case BadgeType.HUGS:
                                        ImageView hugsImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        hugsImage.setImageResource(R.drawable.hugs_colored);
                                        hugsImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(hugsImage);
                                        displayedBadges++;
                                        break;
                                    case BadgeType.LOYAL:
                                        ImageView loyalImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        loyalImage.setImageResource(R.drawable.loyal_colored);
                                        loyalImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(loyalImage);
                                        displayedBadges++;
                                        break;
                                    // An obtained ambassador badge also reveals the separate
                                    // ambassadorBadge button, which opens the description dialog.
                                    case BadgeType.AMBASSADOR:
                                        ambassadorBadge.setVisibility(View.VISIBLE);
                                        ImageView ambassadorImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                        ambassadorImage.setImageResource(R.drawable.ambassador_badge_colored);
                                        ambassadorImage.setOnClickListener(badgeClicked());
                                        badgesRow1Layout.addView(ambassadorImage);
                                        displayedBadges++;
                                        break;
                                }
                            }
                            // For example, 2 obtained and 6 non-obtained badges give 2 colored
                            // icons followed by the first 3 gray ones in list order. With 5 or
                            // more obtained, no gray icon is drawn at all.
                            if (obtainedBadges.size() < 5) {
                                for (Integer badgeType : nonObtainedBadges) {
                                    if (displayedBadges >= 5) {
                                        break;
                                    }
                                    switch (badgeType) {
                                        case BadgeType.IS_HELPER:
                                            ImageView helperImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            helperImage.setImageResource(R.drawable.helper_gray);
                                            helperImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(helperImage);
                                            displayedBadges++;
                                            break;
                                        case BadgeType.SOCIAL:
                                            ImageView socialImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            socialImage.setImageResource(R.drawable.social_gray);
                                            socialImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(socialImage);
                                            displayedBadges++;
                                            break;
                                        case BadgeType.GRATITUDE:
                                            ImageView gratitudeImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            gratitudeImage.setImageResource(R.drawable.gratitude_gray);
                                            gratitudeImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(gratitudeImage);
                                            displayedBadges++;
                                            break;
                                        case BadgeType.FRIENDSHIP:
                                            ImageView friendshipImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            friendshipImage.setImageResource(R.drawable.friendship_gray);
                                            friendshipImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(friendshipImage);
                                            displayedBadges++;
                                            break;
                                        case BadgeType.HUGS:
                                            ImageView hugsImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            hugsImage.setImageResource(R.drawable.hugs_gray);
                                            hugsImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(hugsImage);
                                            displayedBadges++;
                                            break;
                                        case BadgeType.LOYAL:
                                            ImageView loyalImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            loyalImage.setImageResource(R.drawable.loyal_gray);
                                            loyalImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(loyalImage);
                                            displayedBadges++;
                                            break;
                                        // LOCKED has a case only in this gray loop, so it is never
                                        // drawn from the obtained list.
                                        case BadgeType.LOCKED:
                                            ImageView lockedImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            lockedImage.setImageResource(R.drawable.locked_gray);
                                            lockedImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(lockedImage);
                                            displayedBadges++;
                                            break;
                                        // A non-obtained ambassador badge hides the
                                        // ambassadorBadge button.
                                        case BadgeType.AMBASSADOR:
                                            ambassadorBadge.setVisibility(View.GONE);
                                            ImageView ambassadorImage = (ImageView) inflater.inflate(R.layout.item_badge_layout, badgesRow1Layout, false);
                                            ambassadorImage.setImageResource(R.drawable.ambassador_badge_grayed);
                                            ambassadorImage.setOnClickListener(badgeClicked());
                                            badgesRow1Layout.addView(ambassadorImage);
                                            displayedBadges++;
                                            break;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Each badge icon gets a new listener from here. All of them open the same ActivityShowBadges
     * screen, reading the badge fields when the icon is clicked rather than when the listener is
     * created.
     */
    private View.OnClickListener badgeClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iDisplayBadges = new Intent(ActivityViewFriendProfile.this, ActivityShowBadges.class);
                // Casts the stored lists, since the intent extra requires an ArrayList.
                iDisplayBadges.putIntegerArrayListExtra("obtained_badges", (ArrayList<Integer>) obtainedBadges);
                iDisplayBadges.putIntegerArrayListExtra("non_obtained_badges", (ArrayList<Integer>) nonObtainedBadges);
                iDisplayBadges.putExtra("ambassador_status", badges.getAmbassador());
                iDisplayBadges.putExtra("is_coming_from_my_profile",false );
                startActivity(iDisplayBadges);
            }
        };
    }


    /**
     * When a review screen returns RESULT_OK, this screen restarts itself with its original intent
     * so that the rating and the review count load fresh. Before finishing, it passes RESULT_OK on
     * to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == USER_REVIEWS_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                Log.d(TAG, " data: " + data);
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                // Starting the same intent again before finish brings up a new instance. That
                // instance repeats all three requests from onCreate.
                startActivity(intent);
                finish();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.SomethingWentWrongLabel), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_friend_profile, menu);
        // If the profile arrived first, calling loadProfileData again is how the menu items
        // skipped while menu was null get set.
        this.menu = menu;
        if (friendProfile != null) {
            loadProfileData();
        }
        return true;
    }


    /**
     * Returns true for the three ids handled here and leaves any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_friend_relation) {
            showRelationDialog();
        } else if (id == R.id.action_add_friend) {
            sendFriendRequest();
        } else if (id == R.id.flag_user) {
            // The flag item opens showFlagBlockOptions in both flag states, but only once the
            // profile is loaded, a user is known and the device is online.
            if (friendProfile != null && currentUser != null && toeController.isConnectedToInternet(this)) {
                if (!friendProfile.isFlagged()) {
                    showFlagBlockOptions();
                } else {
                    showFlagBlockOptions();
                }
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @OnClick(R.id.ambassador_badge)
    public void openAmbassadorDescription(View v) {
        CustomAlertDialog.displayNormalOkWithIconDialog(R.drawable.ambassador_badge_colored, R.string.ambassador_badge_description, this);
    }


    /**
     * The key is always passed to super afterwards, so normal back handling still closes this
     * screen after any tab launch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KEYCODE_BACK");
            // Resetting to "0" first makes the news feed launch happen only once per time the
            // indicator is set.
            if (indicatorForFriendProfile.equals("1")) {
                indicatorForFriendProfile = "0";
                Intent intent1 = new Intent(this, ActivityUserTabs.class);
                intent1.putExtra("New_Tab_Position_Info", TabState.NewsFeed);
                startActivity(intent1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Otto delivers events on the thread that posted them, so all handling here is moved to the UI
     * thread before any view is touched.
     */
    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (busEvent.getType()) {
                    case ViewFriendProfileOK:
                        Log.d(TAG, "ViewFriendProfileOK ");
                        // Even a null profile is stored, but only a non-null one is applied to the
                        // views.
                        friendProfile = (Profile) busEvent.getData();
                        if (friendProfile != null) {
                            loadProfileData();
                        }
                        break;
                    case ViewFriendProfileFailed:
                        Log.d(TAG, "ViewFriendProfileFailed");
                        // A ToeException's own message is shown as it is, and any other failure
                        // gets the generic text. The screen closes either way, since there is no
                        // profile to show.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getApplicationContext(), busEvent.getException().getMessage(),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivityViewFriendProfile.this, R.string.view_friendProfile_failed_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    // Swaps the send controls for the sent indicator and hides the add-friend menu
                    // item. The result is set to RESULT_OK without IS_USER_CHANGED.
                    case SendFriendRequestOK:
                        Log.d(TAG, "SendFriendRequestOK ");
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.send_friend_request_success_msg,
                                Toast.LENGTH_SHORT).show();
                        sendFriendRequestBtn.setVisibility(View.GONE);
                        sendFriendRequestLayout.setVisibility(View.GONE);

                        friendReqSentView.setVisibility(View.VISIBLE);
                        friendReqSentLayout.setVisibility(View.VISIBLE);
                        if (menu != null) {
                            MenuItem itm = menu.findItem(R.id.action_add_friend);
                            if (itm != null) {
                                itm.setVisible(false);
                            }
                        }

                        Log.d(TAG, "Send Friend Request.Refresh Friend Requests tab.");
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        FragmentTabRequest.refreshRequests = true;

                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);

                        // "-1" is the status that loadProfileData and showRelationDialog map to
                        // the sent state, so later dialogs offer no add action.
                        if (friendProfile != null) {
                            friendProfile.setRelationStatusId("-1");
                        }
                        mixpanel.track("Add friend");
                        break;
                    case SendFriendRequestFailed:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.send_friend_request_failed_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // After declining, the status becomes "3", which loadProfileData and the
                    // relation dialog treat like "null", offering add again.
                    case DeclineFriendRequestOK:
                        Log.d(TAG, "DeclineFriendRequestOK ");
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.decline_friend_request_success_msg,
                                Toast.LENGTH_SHORT).show();

                        // hide the accept/decline layout and show the send friend request button
                        acceptDeclineLayout.setVisibility(View.GONE);
                        sendFriendRequestBtn.setVisibility(View.VISIBLE);
                        sendFriendRequestLayout.setVisibility(View.VISIBLE);
                        if (menu != null) {
                            MenuItem itm = menu.findItem(R.id.action_add_friend);
                            if (itm != null) {
                                itm.setVisible(true);
                            }
                        }
                        Log.d(TAG, "Decline Friend Request.Refresh Friend Requests tab.");
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        FragmentTabRequest.refreshRequests = true;
                        if (friendProfile != null) {
                            friendProfile.setRelationStatusId("3");
                        }
                        break;
                    case DeclineFriendRequestFailed:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.decline_friend_request_failed_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Calling finish only schedules the close. The refresh post, the static flag
                    // and the status change to "4" below still run in this same call.
                    case DeleteContactOK:
                        Log.d(TAG, "DeleteContactOK ");
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.delete_friend_success_msg,
                                Toast.LENGTH_SHORT).show();
                        deleteFriendLayout.setVisibility(View.GONE);
                        sendFriendRequestBtn.setVisibility(View.VISIBLE);
                        sendFriendRequestLayout.setVisibility(View.VISIBLE);
                        if (menu != null) {
                            MenuItem itm = menu.findItem(R.id.action_add_friend);
                            if (itm != null) {
                                itm.setVisible(true);
                            }
                        }
                        mixpanel.track("Remove friend");
                        Log.d(TAG, "refresh contacts list after delete contact ");
                        participantProvider.refresh();

                        Intent intent1 = getIntent();
                        setResult(Activity.RESULT_OK, intent1);
                        finish();

                        Log.d(TAG, "Delete Contact.Refresh Friend Requests tab.");
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        FragmentTabRequest.refreshRequests = true;
                        if (friendProfile != null) {
                            friendProfile.setRelationStatusId("4");
                        }
                        break;
                    case DeleteContactFailed:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.delete_friend_failed_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // The status becomes "2", which is what the relation dialog uses to offer
                    // delete, flag and block.
                    case AcceptFriendRequestOK:
                        Log.d(TAG, "AcceptFriendRequestOK ");
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.accept_friend_request_success_msg,
                                Toast.LENGTH_SHORT).show();
                        acceptDeclineLayout.setVisibility(View.GONE);
                        deleteFriendLayout.setVisibility(View.VISIBLE);

                        // refresh the contacts
                        participantProvider.refresh();

                        // refresh friend requests
                        Log.d(TAG, "Accept Friend Request.Refresh Friend Requests tab.");
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        FragmentTabRequest.refreshRequests = true;

                        Intent intent2 = getIntent();
                        setResult(Activity.RESULT_OK, intent2);
                        if (friendProfile != null) {
                            friendProfile.setRelationStatusId("2");
                        }

                        // add conversation after successful accept friend
                        String[] friendId = new String[]{friendUserName};

                        // Runs only when the Layer client is authenticated; otherwise no
                        // conversation is created and no message is sent.
                        if (layerClient.isAuthenticated()) {
                            Conversation mConversation = null;
                            try {
                                // A distinct conversation with the new friend is created. If Layer
                                // reports DISTINCT_CONVERSATION_EXISTS, the existing conversation
                                // from the exception is used instead.
                                mConversation = layerClient.newConversationWithUserIds(new ConversationOptions().distinct(true), friendId);
                            } catch (LayerConversationException e) {
                                if (e.getType() == LayerException.Type.DISTINCT_CONVERSATION_EXISTS) {
                                    mConversation = e.getConversation();
                                }
                            }

                            // The message sent to open the conversation holds a single empty text
                            // part.
                            MessagePart part = layerClient.newMessagePart("");
                            Message mssg = layerClient.newMessage(new MessageOptions(), part);

                            mConversation.send(mssg);
                        }

                        break;
                    case AcceptFriendRequestFailed:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.accept_friend_request_failed_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Marks the result changed, refreshes contacts and friend requests, and sets
                    // status "-5". It then starts the two-step ban vote, and declining either step
                    // finishes the screen.
                    case BlockFriendOK:
                        Log.d(TAG, "BlockFriendOK ");
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.block_friend_success_msg,
                                Toast.LENGTH_SHORT).show();

                        Intent friendFlagged = getIntent();
                        friendFlagged.putExtra(IS_USER_CHANGED, true);
                        setResult(Activity.RESULT_OK, friendFlagged);

                        participantProvider.refresh();

                        // refresh friend requests
                        Log.d(TAG, "BlockFriend.Refresh Friend Requests tab.");
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        FragmentTabRequest.refreshRequests = true;

                        Intent intent3 = getIntent();
                        setResult(Activity.RESULT_OK, intent3);
                        if (friendProfile != null) {
                            friendProfile.setRelationStatusId("-5");
                        }
                        voteToBanUser();

                        break;
                    case BlockFriendFailed:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.block_friend_failed_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Only updates the chat tab's static conversation values; this screen's own
                    // views are left unchanged.
                    case GetUserFriendsOK:
                        Log.d(TAG, "GetUserFriendsOK event ActivityViewFriendProfile ");
                        FragmentTabChat.updateConversationsListValues();
                        break;
                    // Sets the local flag so that the dialog text and the menu icon switch to the
                    // unflag action. UnFlagProfileOK below does the reverse.
                    case FlagProfileOK:
                        if (friendProfile != null) {
                            friendProfile.setFlagged(true);
                        }
                        Log.d(TAG, "user profile flagged successfully ");
                        if (menu != null) {
                            menu.findItem(R.id.flag_user).setVisible(true);
                            menu.findItem(R.id.flag_user).setIcon(R.drawable.unflag);
                            menu.findItem(R.id.flag_user).setTitle(R.string.un_flag_user);
                        }
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.flag_uer_success,
                                Toast.LENGTH_SHORT).show();

                        break;
                    case FlagProfileError:
                        Log.d(TAG, "user profile flagged Error ");
                        Toast.makeText(ActivityViewFriendProfile.this, busEvent.getException().getMessage(),
                                Toast.LENGTH_SHORT).show();

                        break;
                    case UnFlagProfileOK:
                        if (friendProfile != null) {
                            friendProfile.setFlagged(false);
                        }
                        Log.d(TAG, "user profile un flagged successfully ");
                        if (menu != null) {
                            menu.findItem(R.id.flag_user).setVisible(true);
                            menu.findItem(R.id.flag_user).setIcon(R.drawable.flagged);
                            menu.findItem(R.id.flag_user).setTitle(R.string.flag_user);
                        }
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.un_flag_user_success,
                                Toast.LENGTH_SHORT).show();

                        break;

                    // Both ban-vote outcomes and both moderator-ban outcomes end the screen.
                    case VoteForBanUserOK:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.vote_for_ban_user_success,
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case VoteForBanUserError:
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getApplicationContext(), busEvent.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityViewFriendProfile.this, R.string.vote_for_ban_failed_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    // After a moderator ban, conversations with the user are deleted and friend
                    // requests refreshed before the screen closes.
                    case BanUserByModeratorOK:
                        Toast.makeText(ActivityViewFriendProfile.this, R.string.banned_user_success,
                                Toast.LENGTH_SHORT).show();
                        deleteFriendConversations(friendUserName);
                        toeController.getBus().post(new ToeEvent(EventType.RefreshFriendsRequests,
                                null, null));
                        finish();
                        break;
                    case BanUserByModeratorError:
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getApplicationContext(), busEvent.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityViewFriendProfile.this, R.string.vote_for_ban_failed_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Sends any analytics events still queued from the track calls before the activity goes
        // away.
        mixpanel.flush();
        super.onDestroy();
    }
}
