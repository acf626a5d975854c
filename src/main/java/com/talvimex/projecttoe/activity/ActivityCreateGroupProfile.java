/*
 * Shows one group's profile screen and lets the signed-in user join, post, review, share, leave,
 * delete, boost or edit the group. onCreate reads the group id from the intent and calls
 * getNetwork, whose success fills the views through loadNetworkData and then fetches member
 * avatars and, for members, the alert switches. Join, leave, delete, edit and upgrade requests go
 * out through toeController, and their outcomes come back as bus events to onEvent, which updates
 * views, sets the result and sometimes finishes. currentNetwork, currentNetworkId, currentUser,
 * imageChanged, the menu and the countdown handler are shared across these callbacks.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the loaded group in currentNetwork, and nearly every handler below reads it after
 * getNetwork's success callback has set it. Handlers that run before that point, or after a failed
 * load, find it null; most of them check for null, but joinGroup and several onEvent cases
 * dereference it directly.
 */
public class ActivityCreateGroupProfile extends ActivityBase {
    /**
     * Intent key for the group id. getCurrentNetworkId reads it as a Serializable and casts it to
     * String, and the same key passes the id on to the members, reviews and boost screens.
     */
    public static final String CURRENT_NETWORK_ID = "Current_Network_Id";
    /**
     * onActivityResult treats all five request codes the same way: when the child screen returns
     * RESULT_OK, this screen sets its own result and relaunches itself from its own intent, so it
     * reloads fresh group data.
     */
    public static final int GROUPS_REVIEWS_REQUEST_CODE = 22;
    public static final int GROUPS_MEMBERS_REQUEST_CODE = 66;
    public static final int GROUPS_REQUEST_CODE = 88;
    public static final int BOOST_REQUEST_CODE = 32;
    public static final int PREMIUM_REQUEST_CODE = 21;
    /**
     * Used as the share text's group name only when currentNetwork has a null or empty name;
     * otherwise HASH is prefixed to the real name, so a group called "runners" is shared as
     * "#runners".
     */
    public static final String DEFAULT_NETWORK_NAME = "#self harm";
    public static final String HASH = "#";
    private static final String TAG = ActivityCreateGroupProfile.class.getName();
    /**
     * Request code passed to Utilities.pickImage by both image click handlers; onActivityResult
     * matches on it to take the chosen image URI.
     */
    private static int EDIT_GROUP_LOAD_IMG_REQ_CODE = 15;
    /**
     * Set together by countDownStart. Both stay null until the first countdown starts, which is
     * why onKeyDown and onDestroy check handler for null before cancelling.
     */
    private Handler handler;
    private Runnable runnable;
    private static final String LIMIT = "10";
    /**
     * Passed unchanged, together with null and 0, as the trailing arguments of
     * getNetworkUsersListFirstScreen in getNetworkUsers.
     */
    private static final String DEFAULT_NetWorkUser_ID = "-1";


    /**
     * One dialog per kind of request. Each show method builds a fresh non-cancelable dialog on the
     * UI thread and overwrites the field, and the matching dismiss method closes whatever the
     * field holds at that moment. The dismiss methods are called from onEvent's UI-thread
     * runnable.
     */
    ProgressDialog loadProfileProgressDialog;
    ProgressDialog joinNetworkProgressDialog;
    ProgressDialog leaveNetworkProgressDialog;
    ProgressDialog deleteNetworkProgressDialog;
    ProgressDialog saveProfileProgressDialog;

    /**
     * currentNetworkId comes from the intent and may be null. getNetwork copies it into
     * currentNetwork, and several requests send the field itself rather than
     * currentNetwork.getNetworkId().
     */
    protected String currentNetworkId;
    protected Network currentNetwork;
    protected ToeUser currentUser;
    /**
     * getNetworkUsers appends each page of results here, so a second load after a profile edit
     * adds the same users again. displayNetworkUsers is handed only the fresh result, not this
     * accumulated list.
     */
    private List<NetworkUser> networkUsersList;

    /**
     * member1Pic through member5Pic are made visible by displayNetworkUsers only for list
     * positions that exist. A click on any of them opens the members screen through
     * goToGroupMembers.
     */
    @BindView(R.id.member1_pic)

    ImageView member1Pic;
    @BindView(R.id.member2_pic)

    ImageView member2Pic;
    @BindView(R.id.member3_pic)

    ImageView member3Pic;
    @BindView(R.id.member4_pic)

    ImageView member4Pic;
    @BindView(R.id.member5_pic)

    ImageView member5Pic;
    @BindView(R.id.members_number_pic)

    ImageView membersNumberPic;
    @BindView(R.id.members_number_text)

    TextView membersNumberText;
    @BindView(R.id.members_number_frame)

    FrameLayout membersNumberFrame;
    /**
     * profilePicMask, editImageFrame, editProfilePic and the two final_edit fields belong to edit
     * mode. The popup's edit button shows them, and the EditGroupProfileOk event swaps back to
     * imageFrame and groupDescription.
     */
    @BindView(R.id.profile_pic_mask)

    ImageView profilePicMask;
    @BindView(R.id.image_frame)

    FrameLayout imageFrame;
    @BindView(R.id.edit_image_frame)

    FrameLayout editImageFrame;
    @BindView(R.id.pre_group_view_cancel)

    ImageView pregroupImageCancel;
    /**
     * loadNetworkData makes exactly one of these three visible: post for members, join when no
     * request is pending, and the hidden-join button when a request is pending. It never hides the
     * other two, so a later reload adds to what is already visible.
     */
    @BindView(R.id.join_group_button)

    Button joinGroupButton;
    @BindView(R.id.join_hidden_button)

    Button joinHiddenButton;
    @BindView(R.id.post_on_group_button)

    Button postGroupButton;
    @BindView(R.id.groupPic)

    ImageView groupPic;
    @BindView(R.id.edit_profile_pic)

    ImageView editProfilePic;
    @BindView(R.id.final_edit_description)

    EditText finalEditDescription;
    @BindView(R.id.final_edit_keywords)

    EditText finalEditKeywords;
    @BindView(R.id.group_description)

    TextView groupDescription;
    @BindView(R.id.ratingBar)

    RatingBar ratingBar;
    @BindView(R.id.write_review_button)

    Button writeReviewBttn;
    @BindView(R.id.group_name)

    TextView groupName;
    @BindView(R.id.group_members)

    TextView groupMembers;
    @BindView(R.id.helper_mode_icon)

    ImageView helperModeIcon;
    @BindView(R.id.private_group_lock)

    ImageView privateGroupLockView;
    @BindView(R.id.boost_time_left)

    TextView boostTimeLeft;
    @BindView(R.id.premium_icon)

    ImageView premiumIcon;
    @BindView(R.id.number_of_reviews_txt)

    TextView numberOfReviewsTxt;
    @BindView(R.id.rating_layout)

    LinearLayout ratingLayout;
    @BindView(R.id.group_profile_sv)

    ScrollView groupProfileSv;
    @BindView(R.id.pre_group_sv)

    ScrollView preGroupSv;
    @BindView(R.id.alert_linear_layout)

    LinearLayout alertLinearLayout;
    /**
     * setCurrentAlerts sets the checked state from the server's Alerts, and addAlertListeners
     * makes each toggle send a "1" or "0" value. The join and post switches start hidden in
     * onCreate and are shown only by the member-count and admin rules.
     */
    @BindView(R.id.alert_broadcast_message_bttn)

    Switch broadcastMessage;
    @BindView(R.id.alert_someone_joins_bttn)

    Switch someoneJoinBttn;
    @BindView(R.id.alert_someone_posts_bttn)

    Switch someonePostBttn;
    @BindView(R.id.try_online_therapy_btn)

    Button tryOnlineTherapyBtn;


    /**
     * Created in onCreate. Its track calls record join, leave and therapy taps, and onDestroy
     * flushes it, so it must be non-null before any of those run.
     */
    private MixpanelAPI mixpanel;

    /**
     * Shared by loadGroupImage, the edit button and displayNetworkUserPic, which all overwrite it.
     * The big-image failure callbacks read smallImgURL only when the failure arrives, so whichever
     * call last wrote the field decides which fallback URL is tried.
     */
    String imgURL;
    String smallImgURL;
    ImageLoader imageLoader;
    /**
     * Scratch URI reused for bundled drawables and for the picked gallery image. Its value after
     * any method returns is just the last load that method started.
     */
    String imageUri;

    /**
     * Captured in onCreateOptionsMenu. The edit button and EditGroupProfileOk call menu.findItem
     * on it directly, so both need the options menu to have been created first.
     */
    Menu menu;
    /**
     * Reset to false whenever edit mode opens and set to true only after a gallery pick returns a
     * URI. It is sent with editGroupProfile so the request includes the new image only when one
     * was chosen.
     */
    private boolean imageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view is used, and every view call below
        // depends on it. The bundled default picture is loaded at once so the header is filled
        // while the group itself is still loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_profile);
        ButterKnife.bind(this);
        boostTimeLeft.setTypeface(null, Typeface.BOLD);
        imageLoader = ImageLoader.getInstance();
        //set up rating bar colors
        Utilities.setRatingBarColor(ratingBar,this);

        imageUri = "drawable://" + R.drawable.default_new_main_three;
        imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                groupPic.setImageBitmap(loadedImage);
            }
        });
        // The intent flag decides whether the help view or the profile scroll view is shown first.
        // preGroupCancelClicked also writes the flag back to false.
        if (isDisplayPreGroupHelp())
            displayPreGroup();
        else
            preGroupCancelClicked();


        if (isDisplayBoostDialog()) {
            askForBoost();
            // Clearing the flag on the intent matters because onActivityResult relaunches this
            // screen with the same intent; without this the boost question would appear again
            // after every relaunch.
            getIntent().putExtra("display_boost_dialog", false);
        }
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        networkUsersList = new ArrayList<>();
        // Null when the extra is missing. getNetwork is still called with that null, and
        // loadAlerts and the alert toggles then do nothing because they check the id.
        currentNetworkId = getCurrentNetworkId();


        if (currentUser != null) {
            // When no user is logged in, nothing is fetched and the screen keeps its defaults with
            // currentNetwork null, so the menu popup and most click handlers do nothing.
            getNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
        }
        // The alert section stays hidden until loadNetworkData or askForPost confirms that the
        // user is a member of the group.
        alertLinearLayout.setVisibility(View.GONE);
        someoneJoinBttn.setVisibility(View.GONE);
        someonePostBttn.setVisibility(View.GONE);
        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * Returns null when the extra is absent. A non-String Serializable stored under the key would
     * throw ClassCastException at the cast.
     */
    protected String getCurrentNetworkId() {
        String currentNetworkId = null;
        if (getIntent().hasExtra(CURRENT_NETWORK_ID)) {
            currentNetworkId = (String) getIntent().getExtras().getSerializable(CURRENT_NETWORK_ID);
        }
        return currentNetworkId;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_create_group_profile, menu);
        this.menu = menu;
        Utilities.maximizeMenuIcons(menu);
        return true;
    }

    /**
     * preGroupCancelClicked runs for every menu item, including Home and items handled by the
     * superclass, so any menu tap closes the help view and clears its intent flag before the item
     * is handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        preGroupCancelClicked();
        int id = item.getItemId();

        if (id == R.id.action_edit_profile) {
            popup();
        } else if (id == R.id.action_save_profile) {
            editGroupProfileAndFinish();
        } else
            result =  super.onOptionsItemSelected(item);

        return result;
    }

    // get user's current network
    private void getNetwork(String currentUsername, String accessToken, String currentNetworkId) {

        // Does nothing at all when offline, with no message shown. onSuccess skips faulted tasks,
        // so a failed request leaves the screen unchanged, and the continuation runs on the UI
        // thread because it touches views. A result counts as valid only if its name is non-empty;
        // otherwise an alert offers to close the screen.
        if (toeController.isConnectedToInternet(this)) {
            toeController.getNetwork(currentUsername, accessToken, currentNetworkId)
                    .onSuccess(new Continuation<Network, Void>() {
                        @Override
                        public Void then(Task<Network> task) throws Exception {
                            Network result = task.getResult();
                            if (result != null && result.getName() != null && !result.getName().isEmpty()) {
                                currentNetwork = result;
                                // The requested id is written into the Network object so that
                                // later extras that send currentNetwork.getNetworkId(), such as
                                // those for reviews and boost, carry the same id as
                                // currentNetworkId.
                                currentNetwork.setNetworkId(currentNetworkId);
                                if (currentUser != null && currentNetwork != null) {
                                    if (currentNetwork.getIsAdmin()) {
                                        invalidateOptionsMenu();
                                    }
                                }

                                // The order matters: loadNetworkData needs currentNetwork set, and
                                // displayNetworkUsers, which runs when getNetworkUsers returns,
                                // reads currentNetwork.getNumUsers for the "more members" frame.
                                loadNetworkData();
                                getNetworkUsers();
                            } else {
                                CustomAlertDialog.displayOKAlertCloseMe(R.string.group_might_be_deleted_title,
                                        R.string.group_might_be_deleted_msg,
                                        ActivityCreateGroupProfile.this);
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }


    /**
     * Safe to call with currentNetwork null: it then skips all view updates and the helper check.
     * Each call sets visibility on views that were already set, so it works as a refresh after
     * EditGroupProfileOk reloads the group.
     */
    private void loadNetworkData() {
        //check if there is network data to be loaded
        if (currentNetwork != null) {
            //load network name as Hashtag into the page title
            getSupportActionBar().setTitle("#" + currentNetwork.getName());
            groupName.setText(currentNetwork.getName());
            if (currentNetwork.getDescription() != null && !currentNetwork.getDescription().isEmpty()) {
                //only populate description if set, otherwise keep the default one
                groupDescription.setText(currentNetwork.getDescription());
            }
            //check if user is a member, admin or pending to display the correct button
            if (currentNetwork.isJoined()) {
                // Members get the post button, and invalidateOptionsMenu asks for the menu to be
                // built again now that membership is known. Non-members with no pending request
                // get the join button, and pending users get joinHiddenButton.
                postGroupButton.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            } else if (currentNetwork.getIsPending() == false) {
                joinGroupButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "pending=0");
            } else {
                Log.d(TAG, "pending=1");
                joinHiddenButton.setVisibility(View.VISIBLE);
            }
            //check if network is private - display lock if private
            if (currentNetwork.getIsPrivate()) {
                privateGroupLockView.setVisibility(View.VISIBLE);
            } else {
                privateGroupLockView.setVisibility(View.GONE);
            }
            //check if group is helper and show the small helper icon beside group name
            if (currentNetwork.isHelper())
                helperModeIcon.setVisibility(View.VISIBLE);
            else
                helperModeIcon.setVisibility(View.GONE);

            //check if network is boosted and show the boost time left
            if (currentNetwork.isBoosted()) {
                // The countdown runs only for admins of a boosted group. When the expiration is
                // "0", the boost label is made visible but no countdown starts to fill or hide it.
                if (currentNetwork.getIsAdmin()) { //implement only for admin
                    boostTimeLeft.setVisibility(View.VISIBLE);
                    if (!currentNetwork.getBoostedExpiration().equals("0")) {
                        //start count down to show the boost time left
                        countDownStart(currentNetwork.getBoostedExpiration(), boostTimeLeft, this);
                    }
                } else {
                    boostTimeLeft.setVisibility(View.GONE);
                }
            } else
                boostTimeLeft.setVisibility(View.GONE);
            //check if network is premium and show the premium icon
            if (currentNetwork.isPremium())
                premiumIcon.setVisibility(View.VISIBLE);
            else
                premiumIcon.setVisibility(View.GONE);

            // The listener is set again on each load and replaces the previous one, so repeated
            // reloads do not stack handlers.
            premiumIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show small modal explaining premium group
                    CustomAlertDialog.displayNormalOkWithIconDialog(R.drawable.premium_group_badge, R.string.premium_group_badge_info, ActivityCreateGroupProfile.this);
                }
            });

            //show the rating if there are reviews, otherwise the write review button
            if (currentNetwork.getNoOfReviews() > 0) {
                // With at least one review, the average rating and a count such as "(4)" are
                // shown, and tapping the count opens the reviews page. With no reviews, only the
                // write-review button is shown.
                writeReviewBttn.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(currentNetwork.getAvgRating());
                numberOfReviewsTxt.setText("(" + currentNetwork.getNoOfReviews() + ")");
            } else {
                writeReviewBttn.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.GONE);
            }
            // getNumUsers is a String. Both branches format the same label, so "0" and "12" are
            // shown the same way, and null or empty leaves the label unchanged.
            if (currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().isEmpty()) {
                if (!currentNetwork.getNumUsers().equals("0"))
                    groupMembers.setText(String.format(getResources().getString(R.string.group_members_label), currentNetwork.getNumUsers()));
                else
                    groupMembers.setText(String.format(getResources().getString(R.string.group_members_label), currentNetwork.getNumUsers()));
            }
            if (currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().isEmpty()) {
                // parseInt throws NumberFormatException if getNumUsers is not all digits. For a
                // joined user, the join alert switch appears when the group has 10 or fewer
                // members or the user is admin, and the post alert switch appears for admins only.
                // For example, a non-admin in a group of 11 sees only the broadcast switch.
                int numberOfUsers = Integer.parseInt(currentNetwork.getNumUsers());
                if (currentUser != null && currentNetwork.isJoined()) {
                    alertLinearLayout.setVisibility(View.VISIBLE);
                    //load alerts
                    loadAlerts();
                    if (numberOfUsers <= 10 || currentNetwork.getIsAdmin()) {
                        someoneJoinBttn.setVisibility(View.VISIBLE);
                    }
                    if (currentNetwork.getIsAdmin()) {
                        someonePostBttn.setVisibility(View.VISIBLE);
                    }
                }
            }

            loadGroupImage();
        }

        // Helper groups teach a joined non-admin about helper mode once. The flag is set on this
        // Network object right after the dialog, so goToGroupWall will not pass the teaching
        // request to the wall for the same object again.
        if(currentNetwork != null && currentNetwork.isHelper() && !currentNetwork.getIsAdmin()
                && currentNetwork.isJoined() && !currentNetwork.isEducatedWithHelper()){
            Utilities.displayEducateWithHelperDialog(currentNetwork, this, toeController);
            currentNetwork.setIsEducatedWithHelper(true);
        }
    }

    /**
     * Does nothing when the image name is null or empty, so the default picture loaded in onCreate
     * stays. A name matching the default picture's name, ignoring case, loads the bundled
     * drawable. Any other name is tried as the 640x400 variant, then the 250x250 variant, and
     * finally the bundled default; for example, the image name abc.jpg becomes the base URL
     * followed by 640x400_abc.jpg.
     */
    private void loadGroupImage() {
        //check if there is a specific network picture to be set instead of the default one
        if(currentNetwork != null && currentNetwork.getImage() != null && !currentNetwork.getImage().isEmpty()) {
            Log.d(TAG, "currentNetwork Name " + currentNetwork.getName());
            if (!currentNetwork.getImage().equalsIgnoreCase(getString(R.string.default_profile_pic_name))) {
                //load the new image
                imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS, "640x400_", currentNetwork.getImage());
                smallImgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS, "250x250_", currentNetwork.getImage());
                imageLoader.loadImage(imgURL, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // FIT_XY stretches only the large variant to fill the header. The small
                        // fallback keeps the view's existing scale type.
                        groupPic.setScaleType(ImageView.ScaleType.FIT_XY);
                        groupPic.setImageBitmap(loadedImage);
                        Log.d(TAG, "big image success ");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d(TAG, "big image failed reason  type " + failReason.getType() + " cause " + failReason.getCause());
                        //load the smaller image
                        imageLoader.loadImage(smallImgURL, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                groupPic.setImageBitmap(loadedImage);
                                Log.d(TAG, "small image success ");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d(TAG, "small image failed reason  type " + failReason.getType() + " cause " + failReason.getCause());
                                Log.d(TAG, "image URi" + imageUri);
                                // This last fallback uses displayImage with generalImageOptions
                                // instead of loadImage, so the loader itself binds the drawable to
                                // groupPic.
                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_new_main_three, groupPic, generalImageOptions);
                            }
                        });
                    }
                });
            } else {
                //load the default group image
                imageUri = "drawable://" + R.drawable.default_new_main_three;
                imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        groupPic.setImageBitmap(loadedImage);
                    }
                });
            }

        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. Calling it twice before a
     * dismiss builds a second dialog, and only the newer one can then be dismissed through the
     * field.
     */
    private void showJoinNetworkProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinNetworkProgressDialog = new ProgressDialog(ActivityCreateGroupProfile.this, R.style.AppCompatProgressDialogStyle);
                joinNetworkProgressDialog.setCancelable(false);
                joinNetworkProgressDialog.setTitle(getResources().getString(R.string.update_profile_progress_title));
                joinNetworkProgressDialog.setMessage(getResources().getString(R.string.join_network_progress_msg));
                joinNetworkProgressDialog.isIndeterminate();
                joinNetworkProgressDialog.show();
            }
        });
    }

    /**
     * Dismisses only if the dialog exists and is showing, so extra or early calls do nothing. It
     * runs directly on the caller's thread; onEvent calls it from its UI-thread runnable.
     */
    private void dismissJoinNetworkLoadingDialog() {
        if (joinNetworkProgressDialog != null && joinNetworkProgressDialog.isShowing()) {
            joinNetworkProgressDialog.dismiss();
        }
    }

    private void showLeaveNetworkProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveNetworkProgressDialog = new ProgressDialog(ActivityCreateGroupProfile.this, R.style.AppCompatProgressDialogStyle);
                leaveNetworkProgressDialog.setCancelable(false);
                leaveNetworkProgressDialog.setTitle(getResources().getString(R.string.update_profile_progress_title));
                leaveNetworkProgressDialog.setMessage(getResources().getString(R.string.leave_network_progress_msg));
                leaveNetworkProgressDialog.isIndeterminate();
                leaveNetworkProgressDialog.show();
            }
        });
    }

    private void DismissLeaveNetworkLoadingDialog() {
        if (leaveNetworkProgressDialog != null && leaveNetworkProgressDialog.isShowing()) {
            leaveNetworkProgressDialog.dismiss();
        }
    }

    private void showDeleteNetworkProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteNetworkProgressDialog = new ProgressDialog(ActivityCreateGroupProfile.this, R.style.AppCompatProgressDialogStyle);
                deleteNetworkProgressDialog.setCancelable(false);
                deleteNetworkProgressDialog.setTitle(getResources().getString(R.string.update_profile_progress_title));
                deleteNetworkProgressDialog.setMessage(getResources().getString(R.string.delete_network_progress_msg));
                deleteNetworkProgressDialog.isIndeterminate();
                deleteNetworkProgressDialog.show();
            }
        });
    }

    private void DismissDeleteNetworkLoadingDialog() {
        if (deleteNetworkProgressDialog != null && deleteNetworkProgressDialog.isShowing()) {
            deleteNetworkProgressDialog.dismiss();
        }
    }

    /**
     * Posts the short toast to the UI thread, so it can be called from any thread.
     */
    void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityCreateGroupProfile.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * continueWith runs even when the request fails, hence the isFaulted check. Alert listeners
     * are attached only through setCurrentAlerts, so after a failed fetch the switches are shown
     * but toggling them sends nothing.
     */
    private void loadAlerts() {
        if (currentUser != null && currentNetworkId != null) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.getAllGroupAlerts(currentUser.getUserName(), currentNetworkId, currentUser.getAccessToken()).
                        continueWith(new Continuation<Alerts, Object>() {
                            @Override
                            public Object then(Task<Alerts> task) throws Exception {
                                if (!task.isFaulted()) {
                                    setCurrentAlerts(task.getResult());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Listeners are removed before setChecked so that showing the server's values does not fire
     * setUserAlert and send those same values back. addAlertListeners runs even when alerts is
     * null, leaving the switches at their current state.
     */
    private void setCurrentAlerts(Alerts alerts) {
        if (alerts != null) {
            someoneJoinBttn.setOnCheckedChangeListener(null);
            someonePostBttn.setOnCheckedChangeListener(null);
            broadcastMessage.setOnCheckedChangeListener(null);
            someoneJoinBttn.setChecked(alerts.isGroupJoinAlertON());
            someonePostBttn.setChecked(alerts.isGroupPostAlertON());
            broadcastMessage.setChecked(alerts.isGroupBroadcastAlertON());
        }
        addAlertListeners();
    }

    /**
     * Each switch sends its own alert name with "1" when checked and "0" when unchecked. Nothing
     * is sent when offline, when there is no user, or when the group id is null or empty. The
     * switch states are not rolled back if the request fails.
     */
    private void addAlertListeners() {
        someonePostBttn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentUser != null && toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                    if (!Utilities.isNullOrEmpty(currentNetworkId)) {
                        if (someonePostBttn.isChecked()) {
                            setUserAlert(currentUser.getUserName(), "group_post_alert", currentNetworkId, "1");
                        } else {
                            setUserAlert(currentUser.getUserName(), "group_post_alert", currentNetworkId, "0");
                        }
                    }
                }
            }
        });

        someoneJoinBttn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentUser != null && toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                    if (!Utilities.isNullOrEmpty(currentNetworkId)) {
                        if (someoneJoinBttn.isChecked()) {
                            setUserAlert(currentUser.getUserName(), "group_join_alert", currentNetworkId, "1");
                        } else {
                            setUserAlert(currentUser.getUserName(), "group_join_alert", currentNetworkId, "0");
                        }
                    }
                }
            }
        });

        broadcastMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentUser != null && toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                    if (!Utilities.isNullOrEmpty(currentNetworkId)) {
                        if (broadcastMessage.isChecked()) {
                            setUserAlert(currentUser.getUserName(), "broadcast_post_alert", currentNetworkId, "1");
                        } else {
                            setUserAlert(currentUser.getUserName(), "broadcast_post_alert", currentNetworkId, "0");
                        }
                    }
                }
            }
        });
    }

    /**
     * A single request through toeController; its outcome is not read here. The username comes
     * from the caller, but the access token always comes from currentUser.
     */
    public void setUserAlert(String username, String alertName, String networkId, String alertNewValue) {
        if (currentUser != null && toeController.isConnectedToInternet(this)) {
            toeController.setUserAlert(username, currentUser.getAccessToken(), alertName, networkId, alertNewValue);
        }
    }

    /**
     * Opens the group wall only when online. goToGroupWall additionally needs currentUser and
     * currentNetwork to be loaded.
     */
    @OnClick(R.id.post_on_group_button)
    public void onClick_Post_group_up(View view) {
        if (toeController.isConnectedToInternet(this))
            goToGroupWall();
    }

    /**
     * Only members may add a review; non-members get an explanation dialog. Note that the
     * new-review screen receives the id under "network_id", not under CURRENT_NETWORK_ID.
     */
    @OnClick(R.id.write_review_button)
    public void openAddReviewPage(View view) {
        if (currentUser != null && currentNetwork != null) {
            if (currentNetwork.isJoined()) {
                //open reviews (private) type activity - adding new review
                Intent iAddNewReview = new Intent(this, ActivityAddReview.class);
                iAddNewReview.putExtra("network_id", currentNetworkId);
                startActivityForResult(iAddNewReview, GROUPS_REVIEWS_REQUEST_CODE);
            } else {
                //show dialog to join group first in order to be able to add review
                CustomAlertDialog.displayNormalOKAlertDialog(R.string.addReview_failed_dialog_title, String.format(getResources().getString(R.string.openReview_failed_msg)), this);
            }
        }
    }

    /**
     * Passes whether the user has joined so the reviews page can change its behaviour for
     * non-members. A RESULT_OK from that page relaunches this screen through onActivityResult.
     */
    @OnClick(R.id.number_of_reviews_txt)
    public void openReviewPage(View view) {
        if (currentUser != null && currentNetwork != null) {
            //open reviews (private) type activity - to see already written reviews
            Intent reviewWall = new Intent(this, ActivityReviewPage.class);
            reviewWall.putExtra(CURRENT_NETWORK_ID, currentNetwork.getNetworkId());
            reviewWall.putExtra("is_joined_group", currentNetwork.isJoined());
            startActivityForResult(reviewWall, GROUPS_REVIEWS_REQUEST_CODE);
        }
    }

    @OnClick(R.id.join_group_button)
    public void onClick_join_group_up(View view) {
        joinGroup();
    }

    /**
     * Dereferences currentNetwork without a check, so it requires a loaded group. A blocked group
     * shows a dialog and sends nothing. Otherwise the progress dialog opens, and onEvent's
     * JoinNetworkOk or JoinNetworkError case dismisses it.
     */
    private void joinGroup() {
        if (currentUser != null) {
            if (currentNetwork.getIsBlocked()) {
                //network is blocked - take no actions
                CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_network_blocked_header_msg, R.string.join_network_blocked_body_msg, this);
            } else {
                if (toeController.isConnectedToInternet(this)) {
                    showJoinNetworkProgressDialog();
                    toeController.joinNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
                }
            }
        }
    }

    @OnClick(R.id.try_online_therapy_btn)
    public void onClick_try_online_therapy(View view) {
        CustomAlertDialog.displayOnlineTherapyInfoDialog(this);

        // The Mixpanel event is tracked whether or not the user goes on from the info dialog.
        mixpanel.track("Try Online Therapy Group");
    }

    @OnClick(R.id.group_members)
    public void onClickGroupMembers(View view) {
        // Opens the member list unless the count is null or "0". The id and the whole Network
        // object are both passed to the members screen, the same as in onClickMembersArrow and
        // goToGroupMembers.
        if (currentNetwork != null && currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().equals("0")) {
            //open network users details screen
            Intent networkUsers = new Intent(this, ActivityNetworkUsersDetails.class);
            networkUsers.putExtra(CURRENT_NETWORK_ID, currentNetworkId);
            networkUsers.putExtra("Current_Network", currentNetwork);
            startActivityForResult(networkUsers, GROUPS_MEMBERS_REQUEST_CODE);
        }
    }

    @OnClick(R.id.members_number_frame)
    public void onClickMembersArrow(View view) {
        if (currentNetwork != null && currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().equals("0")) {
            //open network users details screen
            Intent networkUsers = new Intent(this, ActivityNetworkUsersDetails.class);
            networkUsers.putExtra(CURRENT_NETWORK_ID, currentNetworkId);
            networkUsers.putExtra("Current_Network", currentNetwork);
            startActivityForResult(networkUsers, GROUPS_MEMBERS_REQUEST_CODE);
        }
    }

    /**
     * Paired with dismissLoadingDialog, which onEvent calls on both GetNetWorkImage outcomes.
     * Nothing shown here calls this show method.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadProfileProgressDialog = new ProgressDialog(ActivityCreateGroupProfile.this, R.style.AppCompatProgressDialogStyle);
                loadProfileProgressDialog.setCancelable(false);
                loadProfileProgressDialog.setTitle(getResources().getString(R.string.load_group_profile_progress_title));
                loadProfileProgressDialog.setMessage(getResources().getString(R.string.load_group_profile_progress_msg));
                loadProfileProgressDialog.isIndeterminate();
                loadProfileProgressDialog.show();
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadProfileProgressDialog != null && loadProfileProgressDialog.isShowing()) {
            loadProfileProgressDialog.dismiss();
        }
    }

    /**
     * Bus subscriber for the controller's outcome events. The whole switch is posted to the UI
     * thread because every case touches views or dialogs. Event types that are not listed fall
     * through to default and are ignored.
     */
    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case GetNetworkOk:
                        Log.d(TAG, "GetNetwork successful ");
                        break;
                    case GetNetworkError:
                        Log.d(TAG, "GetNetwork not successful ");
                        break;
                    case GetNetWorkImageOk:
                        Log.d(TAG, "GetNetWorkImage successful ");
                        dismissLoadingDialog();
                        break;
                    case GetNetWorkImageError:
                        Log.d(TAG, "GetNetWorkImage not successful ");
                        dismissLoadingDialog();
                        break;
                    case JoinNetworkOk:
                        dismissJoinNetworkLoadingDialog();
                        Log.d(TAG, "Join Network OK");
                        if (currentNetwork != null) {
                            Log.d(TAG, "private group = " + currentNetwork.getIsPrivate());
                        }
                        // A join on a private group by a non-admin is only a pending request, so
                        // the join button is swapped for joinHiddenButton to stop the request
                        // being sent twice. Any other join marks the group as joined and moves on
                        // to askForPost.
                        if (currentNetwork != null && currentNetwork.getIsPrivate() && !currentNetwork.getIsAdmin()) {
                            //the group is private and user is join is sent as a request - PENDING
                            Toast.makeText(ActivityCreateGroupProfile.this, R.string.str_pending_request_sent, Toast.LENGTH_LONG).show();
                            //change the join button to avoid accidental sending of more than one request
                            joinGroupButton.setVisibility(View.GONE);
                            joinHiddenButton.setVisibility(View.VISIBLE);
                        } else {
                            if (currentNetwork != null)
                                currentNetwork.setIsJoined(true);
                            Toast.makeText(ActivityCreateGroupProfile.this, R.string.str_join_group_successful, Toast.LENGTH_LONG).show();
                            askForPost();
                        }
                        // RESULT_OK is set with this screen's own intent but the screen stays
                        // open, so the caller sees the change only after the user leaves. The
                        // leave and delete cases below set the same result and finish.
                        mixpanel.track("Join group");
                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        break;
                    case JoinNetworkError:
                        Log.d(TAG, "join Network error");
                        dismissJoinNetworkLoadingDialog();
                        // A ToeException's message is shown to the user as it is; any other error,
                        // or a missing exception, gets the generic message from resources. The
                        // leave, delete and edit error cases follow the same rule.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title,
                                    busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title,
                                    R.string.join_group_error_dialog_msg, ActivityCreateGroupProfile.this);
                        }
                        break;
                    case LeaveNetworkOk:
                        DismissLeaveNetworkLoadingDialog();
                        Log.d(TAG, "Leave Network OK");
                        // Assumes currentNetwork is loaded. The screen then finishes with
                        // RESULT_OK, so the caller can drop the group from its list.
                        currentNetwork.setIsJoined(false);
                        Toast.makeText(ActivityCreateGroupProfile.this, R.string.str_leave_group_successful, Toast.LENGTH_LONG).show();
                        mixpanel.track("Leave group");
                        //tell the previous page to reload if it supports reloading
                        Intent intentLeaveGroup = getIntent();
                        setResult(Activity.RESULT_OK, intentLeaveGroup);
                        finish();
                        break;
                    case LeaveNetworkError:
                        Log.d(TAG, "Leave Network error");
                        DismissLeaveNetworkLoadingDialog();
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.leave_group_error_dialog_title,
                                    busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.leave_group_error_dialog_title,
                                    R.string.leave_group_error_dialog_msg, ActivityCreateGroupProfile.this);
                        }
                        break;
                    case DeleteNetworkOk:
                        DismissDeleteNetworkLoadingDialog();
                        Log.d(TAG, "Delete Network OK");
                        Toast.makeText(ActivityCreateGroupProfile.this, R.string.str_delete_group_successful, Toast.LENGTH_LONG).show();
                        //tell the previous page to reload if it supports reloading
                        Intent intentDeleteGroup = getIntent();
                        setResult(Activity.RESULT_OK, intentDeleteGroup);
                        finish();
                        break;
                    case DeleteNetworkError:
                        Log.d(TAG, "Delete Network error");
                        DismissDeleteNetworkLoadingDialog();
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.delete_group_error_dialog_title,
                                    busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.delete_group_error_dialog_title,
                                    R.string.delete_group_error_dialog_msg, ActivityCreateGroupProfile.this);
                        }
                        break;
                    // The moderator delete has its own event pair but shows the same toast and
                    // error texts as an owner delete, and also finishes the screen.
                    case DeleteNetworkByModeratorOk:
                        DismissDeleteNetworkLoadingDialog();
                        Log.d(TAG, "Delete Network by moderator OK");
                        Toast.makeText(ActivityCreateGroupProfile.this, R.string.str_delete_group_successful, Toast.LENGTH_LONG).show();
                        //tell the previous page to reload if it supports reloading
                        Intent intentDeleteGroupByModerator = getIntent();
                        setResult(Activity.RESULT_OK, intentDeleteGroupByModerator);
                        finish();
                        break;
                    case DeleteNetworkByModeratorError:
                        Log.d(TAG, "Delete Network by moderator error");
                        DismissDeleteNetworkLoadingDialog();
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.delete_group_error_dialog_title,
                                    busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.delete_group_error_dialog_title,
                                    R.string.delete_group_error_dialog_msg, ActivityCreateGroupProfile.this);
                        }
                        break;
                    case EditGroupProfileOk:
                        Log.d(TAG, "Edit Group Profile Ok  ");
                        //update network data
                        if (currentUser != null) {
                            // The profile is fetched again so the views show what the server
                            // saved. The edit-mode views are swapped back at once, without waiting
                            // for that fetch, which needs the options menu to exist for the
                            // findItem calls.
                            getNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
                        }
                        menu.findItem(R.id.action_save_profile).setVisible(false);
                        menu.findItem(R.id.action_edit_profile).setVisible(true);
                        editImageFrame.setVisibility(View.GONE);
                        imageFrame.setVisibility(View.VISIBLE);
                        finalEditDescription.setVisibility(View.GONE);
                        groupDescription.setVisibility(View.VISIBLE);
                        finalEditKeywords.setVisibility(View.GONE);

                        DismissEditLoadingDialog();
                        Toast.makeText(ActivityCreateGroupProfile.this, R.string.edit_group_profile_successful, Toast.LENGTH_LONG).show();
                        break;
                    case EditGroupProfileError:
                        DismissEditLoadingDialog();
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.edit_group_profile_failed_dialog_title,
                                    busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.edit_group_profile_failed_dialog_title,
                                    R.string.edit_group_profile_failed_dialog_msg, ActivityCreateGroupProfile.this);
                        }
                        break;
                    case UpgradeNetworkOk:
                        // Only the premium icon and the local flag change; the screen is not
                        // reloaded. The error case reads getException without a null check, so an
                        // UpgradeNetworkError event must carry an exception.
                        Toast.makeText(ActivityCreateGroupProfile.this, R.string.upgrade_network_successfully_msg, Toast.LENGTH_SHORT).show();
                        premiumIcon.setVisibility(View.VISIBLE);
                        Intent intentUpgradeNetworkOk = getIntent();
                        setResult(Activity.RESULT_OK, intentUpgradeNetworkOk);
                        currentNetwork.setIsPremium(true);
                        break;
                    case UpgradeNetworkError:
                        CustomAlertDialog.displayNormalOKAlertDialog(R.string.upgradeNetwork_failed_dialog_title, busEvent.getException().getMessage(), ActivityCreateGroupProfile.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //change the UI to post on group button if user is joined
    private void askForPost() {
        // The members label is raised by one on screen only, because currentNetwork's count is not
        // refreshed. The alert thresholds below still use the old count; for example, a stored
        // "10" displays as 11 members but still counts as 10 and shows the join-alert switch.
        // parseInt runs before the isEmpty check, so the count must be digits.
        if (currentNetwork != null && currentNetwork.getNumUsers() != null) {
            //update number of users -- +1
            groupMembers.setText(String.format(getResources().getString(R.string.group_members_label), (Integer.parseInt(currentNetwork.getNumUsers())+1)));
            joinGroupButton.setVisibility(View.GONE);
            postGroupButton.setVisibility(View.VISIBLE);
            if (!currentNetwork.getNumUsers().isEmpty()) {
                int numberOfUsers = Integer.parseInt(currentNetwork.getNumUsers());
                alertLinearLayout.setVisibility(View.VISIBLE);
                if (currentUser != null) {
                    //load alerts
                    loadAlerts();
                    if (numberOfUsers <= 10 || currentNetwork.getIsAdmin()) {
                        someoneJoinBttn.setVisibility(View.VISIBLE);
                    }
                }
                if (currentNetwork.getIsAdmin()) {
                    someonePostBttn.setVisibility(View.VISIBLE);
                }
            }
            // After a successful join the user is asked whether to post. Yes opens the wall; no on
            // a helper group shows the helper-mode explanation instead and marks it as shown.
            CustomAlertDialog.displayConfirmDialog(R.string.success, R.string.group_post_msg, this)
                    .onSuccess(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (task.getResult()){
                                goToGroupWall();
                            }else if(currentNetwork.isHelper()){
                                Utilities.displayEducateWithHelperDialog(currentNetwork,
                                        ActivityCreateGroupProfile.this, toeController);
                                currentNetwork.setIsEducatedWithHelper(true);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * For a joined non-admin in a helper group who has not yet been taught, the wall is asked to
     * show the helper-mode dialog and the flag is set here at once. Without this, the same
     * explanation would appear on every visit.
     */
    private void goToGroupWall() {
        if (currentUser != null && currentNetwork != null) {
            final Intent iGroupWall = new Intent(this, ActivityGroupWall.class);
            iGroupWall.putExtra("selected_network", currentNetwork);

            if (currentNetwork.isHelper() && !currentNetwork.getIsAdmin() && currentNetwork.isJoined()
                    && !currentNetwork.isEducatedWithHelper()) {
                //let the group wall show the dialog educating the user about helper mode
                iGroupWall.putExtra("display_educated_with_helper", true);
                currentNetwork.setIsEducatedWithHelper(true);
            }

            startActivity(iGroupWall);
        }
    }

    /**
     * Builds the bottom options sheet from what currentNetwork says about the user. Non-members
     * see only share, cancel and possibly delete; members also see leave; admins also see edit and
     * admin options, plus boost when the group is not already boosted.
     */
    public void popup() {
        if (currentNetwork != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.group_profile_options_dialog_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView shareButton = (TextView) dialog.findViewById(R.id.share_group_button);
            final TextView boostButton = (TextView) dialog.findViewById(R.id.boost_button);
            final TextView editButton = (TextView) dialog.findViewById(R.id.edit_group_button);
            final TextView adminOptionsButton = (TextView) dialog.findViewById(R.id.admin_options_button);
            // Looks up the same view as adminOptionsButton a second time. Its click listener is
            // set through this second reference.
            TextView adminOptions = (TextView) dialog.findViewById(R.id.admin_options_button);
            final TextView leaveButton = (TextView) dialog.findViewById(R.id.leave_group_button);
            final TextView deleteButton = (TextView) dialog.findViewById(R.id.delete_group_button);
            TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_group_button);

            if (!currentNetwork.isJoined()) {
                leaveButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                adminOptionsButton.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
                Log.d(TAG, "here recommended");
            } else {
                leaveButton.setVisibility(View.VISIBLE);
                if (currentNetwork.getIsAdmin()) {
                    editButton.setVisibility(View.VISIBLE);
                    adminOptionsButton.setVisibility(View.VISIBLE);
                    if (!currentNetwork.isBoosted())
                        boostButton.setVisibility(View.VISIBLE);
                    else boostButton.setVisibility(View.GONE);
                    Log.d(TAG, "here user is admin");
                } else {
                    Log.d(TAG, "here use is not admin");
                    editButton.setVisibility(View.GONE);
                    adminOptionsButton.setVisibility(View.GONE);
                    boostButton.setVisibility(View.GONE);

                }
            }
            // && binds tighter than ||, so a moderator always sees delete, while anyone else sees
            // it only when the group's admin username matches theirs ignoring case. currentUser is
            // dereferenced without a null check, although popup is reachable only after
            // getNetwork, which needs a user.
            if (currentNetwork != null && currentNetwork.getAdminUsername() != null && currentNetwork.getAdminUsername()
                    .equalsIgnoreCase(currentUser.getUserName()) || currentUser.isModerator()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else
                deleteButton.setVisibility(View.GONE);

            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(wlp);

            boostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent boostIntent = new Intent(ActivityCreateGroupProfile.this, ActivityBoostNetworkInfo.class);
                    boostIntent.putExtra(CURRENT_NETWORK_ID, currentNetwork.getNetworkId());
                    startActivityForResult(boostIntent, BOOST_REQUEST_CODE);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            adminOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    //be launching the activity with expected result, so it can be handled accordingly
                    Intent admin_panel = new Intent(ActivityCreateGroupProfile.this, ActivityAdminPanel.class);
                    admin_panel.putExtra("Current_Network", currentNetwork);
                    startActivityForResult(admin_panel, GROUPS_REQUEST_CODE);
                }
            });

            // The dialog stays open while sharing. Admins get a template filled with the group
            // hashtag and the app's package name; others get a shorter statement with the hashtag
            // only. Both are sent as plain text through the system chooser.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentNetwork != null) {
                        //share group code
                        String networkName = DEFAULT_NETWORK_NAME;
                        if (currentNetwork.getName() != null && !currentNetwork.getName().equals("")) {
                            networkName = HASH + currentNetwork.getName();
                        }
                        String shareStatement;
                        if (currentNetwork.getIsAdmin()) {
                            shareStatement = String.format(getResources().getString(R.string.share_group_template_helper), networkName, getPackageName());

                        } else {
                            shareStatement = String.format(getResources().getString(R.string.non_admin_share_group_statement), networkName);

                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareStatement);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                        Utilities.setSlidingInOut(ActivityCreateGroupProfile.this);
                    }
                }
            });


            // Connectivity is checked before the confirm dialog and again after the user confirms,
            // because time passes in between. The request's outcome arrives in onEvent as
            // LeaveNetworkOk or LeaveNetworkError.
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                        CustomAlertDialog.displayConfirmDialog(R.string.leave_group_dialog_title, R.string.leave_group_dialog_msg, ActivityCreateGroupProfile.this)
                                .onSuccess(new Continuation<Boolean, Object>() {
                                    @Override
                                    public Object then(Task<Boolean> task) throws Exception {
                                        if (task.getResult()) {
                                            if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                                                showLeaveNetworkProgressDialog();
                                                if (currentUser != null && currentNetwork != null) {
                                                    toeController.leaveNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
                                                }
                                            }
                                        }


                                        return null;
                                    }
                                });
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Moderators use deleteNetworkByModerator and everyone else uses
                    // deleteNetwork. Both show the same confirm dialog and progress dialog, and
                    // onEvent handles them as separate event pairs that end the same way.
                    if (currentUser.isModerator()) {
                        if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                            CustomAlertDialog.displayConfirmDialog(R.string.delete_group_dialog_title, R.string.delete_group_dialog_msg, ActivityCreateGroupProfile.this)
                                    .onSuccess(new Continuation<Boolean, Object>() {
                                        @Override
                                        public Object then(Task<Boolean> task) throws Exception {
                                            if (task.getResult()) {
                                                if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                                                    showDeleteNetworkProgressDialog();
                                                    if (currentUser != null && currentNetwork != null) {
                                                        toeController.deleteNetworkByModerator(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
                                                    }
                                                }
                                            }


                                            return null;
                                        }
                                    });
                        }

                    } else {
                        if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                            CustomAlertDialog.displayConfirmDialog(R.string.delete_group_dialog_title, R.string.delete_group_dialog_msg, ActivityCreateGroupProfile.this)
                                    .onSuccess(new Continuation<Boolean, Object>() {
                                        @Override
                                        public Object then(Task<Boolean> task) throws Exception {
                                            if (task.getResult()) {
                                                if (toeController.isConnectedToInternet(ActivityCreateGroupProfile.this)) {
                                                    showDeleteNetworkProgressDialog();
                                                    if (currentUser != null && currentNetwork != null) {
                                                        toeController.deleteNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);
                                                    }
                                                }
                                            }

                                            return null;
                                        }
                                    });
                        }

                    }
                }
            });

            // Switches the screen into edit mode in place: the menu swaps edit for save, the
            // picture and description become editable, and imageChanged resets. The bundled
            // default and mask images are requested first, then the group's own image, which
            // replaces the default when it finishes loading.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //dialog show action buttons - switch them, switch image of the group - this can be editable
                    dialog.dismiss();
                    menu.findItem(R.id.action_save_profile).setVisible(true);
                    menu.findItem(R.id.action_edit_profile).setVisible(false);
                    imageFrame.setVisibility(View.GONE);
                    editImageFrame.setVisibility(View.VISIBLE);
                    groupDescription.setVisibility(View.GONE);
                    finalEditDescription.setVisibility(View.VISIBLE);
                    finalEditKeywords.setVisibility(View.VISIBLE);
                    imageUri = "drawable://" + R.drawable.default_new_main_three;

                    imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            editProfilePic.setImageBitmap(loadedImage);
                        }
                    });
                    imageUri = "drawable://" + R.drawable.edit_pic_mask;

                    imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            profilePicMask.setImageBitmap(loadedImage);
                        }
                    });

                    imageChanged = false;


                    //load existing data and image if there is some
                    if (currentNetwork != null) {
                        //load network name as Hashtag into the page title
                        getSupportActionBar().setTitle("#" + currentNetwork.getName());
                        if (currentNetwork.getDescription() != null && !currentNetwork.getDescription().isEmpty()) {
                            //only populate description if set, otherwise keep the default one
                            finalEditDescription.setText(currentNetwork.getDescription());
                        }
                        // Keywords are copied in even when null or empty, while the description
                        // field keeps its default text when the group's description is empty.
                        finalEditKeywords.setText(currentNetwork.getKeywords());
                        //check if there is a specific network picture to be set instead of the default one
                        if (currentNetwork.getImage() != null && !currentNetwork.getImage().isEmpty()) {
                            if (!currentNetwork.getImage().equalsIgnoreCase(getString(R.string.default_profile_pic_name))) {
                                imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS, "640x400_", currentNetwork.getImage());
                                smallImgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS, "250x250_", currentNetwork.getImage());
                                imageLoader.loadImage(imgURL, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        editProfilePic.setImageBitmap(loadedImage);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        Log.d(TAG, "big image failed ");
                                        //load the smaller image
                                        imageLoader.loadImage(smallImgURL, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                editProfilePic.setImageBitmap(loadedImage);
                                                Log.d(TAG, "small image success ");
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                Log.d(TAG, "small image failed ");
                                                Log.d(TAG, "small image failed reason  type"
                                                        + failReason.getType() + "cause" + failReason.getCause());
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_new_main_three, editProfilePic, generalImageOptions);
                                            }
                                        });
                                    }
                                });
                            } else {
                                imageUri = "drawable://" + R.drawable.default_new_main_three;
                                imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        editProfilePic.setImageBitmap(loadedImage);
                                    }
                                });
                            }
                        }
                    }

                }
            });

            dialog.show();
        }

    }

    /**
     * Runs only for a logged-in online user who has a token and a username. The continuation runs
     * on the UI thread and skips a faulted task, so on failure no avatars appear.
     */
    private void getNetworkUsers() {
        if (currentUser != null && toeController.isConnectedToInternet(this)) {
            if (currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
                Log.d(TAG, "getNetworkUsers");
                toeController.getNetworkUsersListFirstScreen(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId, null, DEFAULT_NetWorkUser_ID, 0)
                        .continueWith(new Continuation<List<NetworkUser>, Void>() {
                            @Override
                            public Void then(Task<List<NetworkUser>> task) throws Exception {
                                if (!task.isFaulted()) {
                                    //set existing picture urls or default picture and load them into the imageview
                                    Log.d(TAG, "task.getResult(): " + String.valueOf(task.getResult()));
                                    networkUsersList.addAll(task.getResult());

                                    displayNetworkUsers(task.getResult());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

            }
        }
    }

    /**
     * Shows up to five avatars, one for each list position that exists; for example, three users
     * fill member1 to member3. The "more members" frame appears when the group's total count is
     * above 5, whatever the list size. Nothing is hidden again when a later list is shorter.
     */
    private void displayNetworkUsers(List<NetworkUser> networkUsersList) {
        //network users have been successfully loaded? -- display the pictures
        if (networkUsersList != null) {
            if (networkUsersList.size() > 0) {
                displayNetworkUserPic(networkUsersList, 0, member1Pic);
                member1Pic.setVisibility(View.VISIBLE);
            }

            if (networkUsersList.size() > 1) {
                displayNetworkUserPic(networkUsersList, 1, member2Pic);
                member2Pic.setVisibility(View.VISIBLE);
            }

            if (networkUsersList.size() > 2) {
                displayNetworkUserPic(networkUsersList, 2, member3Pic);
                member3Pic.setVisibility(View.VISIBLE);
            }

            if (networkUsersList.size() > 3) {
                displayNetworkUserPic(networkUsersList, 3, member4Pic);
                member4Pic.setVisibility(View.VISIBLE);
            }

            if (networkUsersList.size() > 4) {
                displayNetworkUserPic(networkUsersList, 4, member5Pic);
                member5Pic.setVisibility(View.VISIBLE);
            }

            //check if the network has more than 5 users, then display the more members icon and text
            if (currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().isEmpty() &&
                    Integer.parseInt(currentNetwork.getNumUsers()) > 5) {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.padding_pic, membersNumberPic);
                membersNumberText.setText(R.string.group_members_more);
                membersNumberFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each user's profile picture name must be non-null. A custom picture is loaded as the 50x50
     * variant from SERVER_URL_IMAGE; for example, the name p.png becomes that base URL followed by
     * 50x50_p.png. This also overwrites the shared imgURL field.
     */
    private void displayNetworkUserPic(List<NetworkUser> networkUsersList, int index, ImageView memberPicImageView) {
        //load the member's picture or the default one
        if (networkUsersList != null) {
            if (!networkUsersList.get(index).getProfilePic().equalsIgnoreCase(getString(R.string.default_profile_pic_name))) {
                //load the new image
                imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "50x50_", networkUsersList.get(index).getProfilePic());
                ImageLoader.getInstance().displayImage(imgURL, memberPicImageView);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_pic, memberPicImageView);
            }
        }
    }

    @OnClick(R.id.member1_pic)
    public void onClick_member1_pic(View view) {
        goToGroupMembers();
    }

    @OnClick(R.id.member2_pic)
    public void onClick_member2_pic(View view) {
        goToGroupMembers();
    }

    @OnClick(R.id.member3_pic)
    public void onClick_member3_pic(View view) {
        goToGroupMembers();
    }

    @OnClick(R.id.member4_pic)
    public void onClick_member4_pic(View view) {
        goToGroupMembers();
    }

    @OnClick(R.id.member5_pic)
    public void onClick_member5_pic(View view) {
        goToGroupMembers();
    }

    /**
     * Both the edit-mode picture and the header frame open the image picker. Only
     * onActivityResult's pick branch then uses the result.
     */
    @OnClick(R.id.edit_profile_pic)
    public void onClick_update_pic(View view) {
        //open gallery to choose an image
        Utilities.pickImage(this, EDIT_GROUP_LOAD_IMG_REQ_CODE);
    }

    @OnClick(R.id.image_frame)
    public void onClick_pic(View view) {
        //open gallery to choose an image
        Utilities.pickImage(this, EDIT_GROUP_LOAD_IMG_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image is shown at once and its URI is stored on currentNetwork, but nothing
        // is uploaded until save runs editGroupProfileAndFinish with imageChanged true. A picker
        // result when currentNetwork is null still sets imageChanged.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == EDIT_GROUP_LOAD_IMG_REQ_CODE && resultCode == Activity.RESULT_OK
                    && data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                imageUri = selectedImage.toString();
                imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        editProfilePic.setImageBitmap(loadedImage);
                    }
                });
                imageChanged = true;
                if (currentNetwork != null) {
                    currentNetwork.setSourceFileUri(selectedImage.toString());
                }
            }

            //handle the result if the calling activity requires action
            if ((requestCode == GROUPS_REQUEST_CODE ||
                    requestCode == GROUPS_MEMBERS_REQUEST_CODE ||
                    requestCode == GROUPS_REVIEWS_REQUEST_CODE ||
                    requestCode == PREMIUM_REQUEST_CODE || requestCode == BOOST_REQUEST_CODE)
                    && resultCode == Activity.RESULT_OK) {
                // Relaunching with this screen's own intent gives a fresh copy that reloads the
                // group. The intent's boost and help flags were already written back to false, so
                // the relaunch does not show them again. Any exception in either branch is
                // swallowed into a generic toast.
                Log.d(TAG, " data: " + data);
                //tell the previous page to reload if it supports reloading
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.SomethingWentWrongLabel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Paired with DismissEditLoadingDialog, which runs on both EditGroupProfile outcomes in
     * onEvent.
     */
    private void showEditProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveProfileProgressDialog = new ProgressDialog(ActivityCreateGroupProfile.this, R.style.AppCompatProgressDialogStyle);
                saveProfileProgressDialog.setCancelable(false);
                saveProfileProgressDialog.setTitle(getResources().getString(R.string.update_group_profile_progress_title));
                saveProfileProgressDialog.setMessage(getResources().getString(R.string.update_group_profile_progress_msg));
                saveProfileProgressDialog.isIndeterminate();
                saveProfileProgressDialog.show();
            }
        });
    }

    private void DismissEditLoadingDialog() {
        if (saveProfileProgressDialog != null && saveProfileProgressDialog.isShowing()) {
            saveProfileProgressDialog.dismiss();
        }
    }

    /**
     * Writes the typed description and keywords into currentNetwork before sending the request, so
     * they stay in the object even if the request fails or the device is offline. The screen does
     * not finish here; EditGroupProfileOk leaves edit mode and reloads the group.
     */
    private void editGroupProfileAndFinish() {
        String description = finalEditDescription.getText().toString();
        String keywords = finalEditKeywords.getText().toString();
        hideSoftInput();

        if (currentNetwork != null) {
            currentNetwork.setDescription(description);
            currentNetwork.setKeywords(keywords);
        }
        if (currentUser != null && toeController.isConnectedToInternet(this)) {
            showEditProgressDialog();
            toeController.editGroupProfile(currentNetwork, imageChanged,
                    currentUser.getUserName(), currentUser.getAccessToken());
        }
    }

    @OnClick(R.id.pre_group_view_cancel)
    protected void preGroupCancelClicked(View view) {
        preGroupCancelClicked();
    }

    /**
     * Writes the flag back to the intent so that a relaunch through onActivityResult opens
     * straight into the profile view.
     */
    private void preGroupCancelClicked(){
        preGroupSv.setVisibility(View.GONE);
        groupProfileSv.setVisibility(View.VISIBLE);
        getIntent().putExtra("display_group_help", false);
    }

    private void displayPreGroup() {
        preGroupSv.setVisibility(View.VISIBLE);
        groupProfileSv.setVisibility(View.GONE);
    }

    private boolean isDisplayPreGroupHelp() {
        return getIntent().getBooleanExtra("display_group_help", false);
    }

    /**
     * Shared by all five avatar clicks. A null or "0" member count does nothing.
     */
    private void goToGroupMembers() {
        if (currentNetwork != null && currentNetwork.getNumUsers() != null && !currentNetwork.getNumUsers().equals("0")) {
            //open network users details screen
            Intent networkUsers = new Intent(this, ActivityNetworkUsersDetails.class);
            networkUsers.putExtra(CURRENT_NETWORK_ID, currentNetworkId);
            networkUsers.putExtra("Current_Network", currentNetwork);
            startActivityForResult(networkUsers, GROUPS_MEMBERS_REQUEST_CODE);
        }
    }

    private boolean isDisplayBoostDialog() {
        return getIntent().getBooleanExtra("display_boost_dialog", false);
    }

    /**
     * The premium screen is opened with PREMIUM_REQUEST_CODE, so a RESULT_OK from it relaunches
     * this screen through onActivityResult.
     */
    private void askForUpgradeUserToPremium() {

        CustomAlertDialog.displayInfoDialogToUpgradeToPremium(R.string.upgrade_to_premium, R.string.upgrade_user_to_premium_content, this)
                .onSuccess(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            if (currentNetwork != null) {
                                Intent premium = new Intent(ActivityCreateGroupProfile.this, ActivityUpgradeUserPremium.class);
                                startActivityForResult(premium, PREMIUM_REQUEST_CODE);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Sends the upgrade straight through toeController once the user confirms; onEvent's
     * UpgradeNetworkOk and UpgradeNetworkError cases report the outcome.
     */
    private void askForUpgradeGroupToPremium() {
        CustomAlertDialog.displayInfoDialogUpgradeGroupToPremium(R.string.upgrade_group_to_premium, R.string.upgrade_group_to_premium_content, this)
                .onSuccess(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            if (currentNetwork != null) {
                                toeController.upgradeNetwork(currentNetworkId, currentUser.getUserName(), currentUser.getAccessToken());
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Called from onCreate before currentNetworkId is assigned. The continuation reads the id only
     * after the user confirms, which happens after onCreate has set it. The boost screen's
     * RESULT_OK then relaunches this screen.
     */
    private void askForBoost() {
        CustomAlertDialog.displayConfirmDialogNotClosing(R.string.ask_for_boost_dialog_title, R.string.ask_for_boost_dialog_msg, this).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    //launch activity boost network info
                    Intent boostGroup = new Intent(ActivityCreateGroupProfile.this, ActivityBoostNetworkInfo.class);
                    boostGroup.putExtra(CURRENT_NETWORK_ID, currentNetworkId);
                    startActivityForResult(boostGroup, BOOST_REQUEST_CODE);
                }
                return null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
            // handler is null until a countdown has started. The back key and onDestroy cancel
            // the ticking.
            if (handler != null) handler.removeCallbacks(runnable);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the handler and runnable in fields so onKeyDown and onDestroy can cancel the ticking.
     * Each call first cancels the previous countdown, then replaces both fields. untilDate must
     * match "yyyy-MM-dd HH:mm:ss". Any other text throws inside the tick, which is caught and
     * logged on every tick.
     */
    public void countDownStart(String untilDate, final TextView viewPlace, final Context context) {
        // Cancels the previous countdown before both fields are replaced, so starting a second
        // countdown never leaves two runnables updating the same label.
        if (handler != null) handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //run again in one second
                handler.postDelayed(this, 1000);
                try {

                    // Set the date we're counting down to
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date countdownDate = dateFormat.parse(untilDate);


                    //Current phone time
                    Date now = new Date();

                    //Convert the current time to GMT
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The current moment is formatted as GMT text and then parsed back with the
                    // default-zone formatter, the same formatter that parsed the expiration text.
                    // Both dates are therefore read in the same zone, and their difference is the
                    // remaining time as measured in GMT.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String strDateGMT = sdf.format(now);
                    Date nowGMT = dateFormat.parse(strDateGMT);


                    // An expiration already in the past hides the label and removes the tick that
                    // was just scheduled, which ends the loop.
                    if (nowGMT.after(countdownDate)) {
                        viewPlace.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                        return;
                    }

                    // Find the distance from now to the countdown date
                    long distanceInMillis = countdownDate.getTime()
                            - nowGMT.getTime();

                    // Whole days, then hours, then minutes are taken off in turn, and seconds are
                    // dropped. For example, 90,061,000 ms gives 1 day, leaves 3,661,000 ms for 1
                    // hour, then leaves 61,000 ms for 1 minute.
                    long days = distanceInMillis / (24 * 60 * 60 * 1000L);
                    distanceInMillis -= days * (24 * 60 * 60 * 1000L);

                    long hours = distanceInMillis / (60 * 60 * 1000L);
                    distanceInMillis -= hours * (60 * 60 * 1000L);

                    long minutes = distanceInMillis / (60 * 1000L);
                    viewPlace.setText(String.format(context.getResources()
                            .getString(R.string.boost_time_left), days, hours, minutes));

                    //remove runnable if no time left
                    if (days == 0 && hours == 0 && minutes == 0) {
                        viewPlace.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A delay of 0 makes the first tick run on the next pass of the main looper rather than
        // inside this call.
        handler.postDelayed(runnable, 0);
    }


    @Override
    public void onDestroy() {
        // The countdown is cancelled before teardown so no tick touches views after the screen is
        // destroyed, and queued Mixpanel events are sent with flush.
        if (handler != null) handler.removeCallbacks(runnable);
        mixpanel.flush();
        super.onDestroy();
    }
}
