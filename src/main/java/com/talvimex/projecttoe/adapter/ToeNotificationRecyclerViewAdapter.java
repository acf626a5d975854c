/*
 * Binds the user's notifications to card rows in a RecyclerView. For each row it builds the styled
 * description text, avatar, date and opened/unopened background, plus a click action that opens
 * the screen matching the notification's type id. The caller supplies and extends the shared list
 * through setNotificationsList, appendMoreNotifications and addNewNotifications, and getItemCount
 * reads that same list. Swipe deletion works in two steps. prepareDeleteNotification records a row
 * position; undoDeleteNotification drops it, while doPendingDeleteNotification sends the delete
 * and removes the row on the UI thread only if the task did not fault. A card tap while a delete
 * is pending commits that delete instead of opening anything.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityCreateProfile;
import com.talvimex.projecttoe.activity.ActivityPendingRequests;
import com.talvimex.projecttoe.activity.ActivityPostDetails;
import com.talvimex.projecttoe.activity.ActivityReviewPage;
import com.talvimex.projecttoe.activity.ActivityUserReviewPage;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.NotificationType;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter that shows the list of notifications of the logged in user,
 * with swipe to delete and undo support.
 */
public class ToeNotificationRecyclerViewAdapter extends RecyclerView.Adapter<ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder> {
    private static final String TAG = ToeNotificationRecyclerViewAdapter.class.getName();
    /**
     * Supplies string templates, colours and connectivity checks, and starts every activity opened
     * from a card click; intents are started from it with no extra flags.
     */
    private Context context;

    /**
     * Handed to the Utilities helpers that open a chat or profile, or the boost info page, for
     * clicked rows.
     */
    public LayerClient layerClient;
    /**
     * Shared by binding, clicking and deleting, and every position refers to an index here. It
     * stays null until set or appended. The adapter changes it in place with addAll and remove, so
     * the list object the caller passed in changes too.
     */
    private List<ToeNotification> notificationsList;
    public IToeController toeController;
    /**
     * Its username and access token go with every delete and mark-opened request, and its username
     * opens the own-review page.
     */
    ToeUser currentUser;


    /**
     * Constructor
     *
     * @param context
     * @param layerClient
     */
    public ToeNotificationRecyclerViewAdapter(IToeController iToeController, Context context, LayerClient layerClient) {
        this.toeController = iToeController;
        this.context = context;
        this.layerClient = layerClient;
        // Read once here, so a login change after the adapter is built is not reflected.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Replaces the reference without notifying, so the caller must trigger a redraw afterwards.
     */
    public void setNotificationsList(List<ToeNotification> notificationsList) {
        this.notificationsList = notificationsList;
    }

    /**
     * Older pages go at the end, leaving existing positions unchanged; with no list yet, the given
     * list itself is adopted rather than copied.
     */
    public void appendMoreNotifications(List<ToeNotification> notifications) {
        if (notificationsList != null) {

            notificationsList.addAll(notifications);
        } else {
            notificationsList = notifications;
        }
    }

    /**
     * Newer items are inserted at index 0, shifting every existing row down by
     * notifications.size(). For example, row 3 becomes row 5 after two are added. positionToDelete
     * is left as it is, and nothing is notified here.
     */
    public void addNewNotifications(List<ToeNotification> notifications) {

        if (notificationsList != null) {
            notificationsList.addAll(0, notifications);
        } else {
            notificationsList = notifications;
        }

    }

    public List<ToeNotification> getNotificationsList() {
        return notificationsList;
    }


    @Override
    public ToeNotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // RecyclerView.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification_layout, null);

        // create ViewHolder

        ToeNotificationViewHolder viewHolder = new ToeNotificationViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Sets the description text with one highlighted stretch: characters from startColorFrom up
     * to, not including, lengthToBeColored become black and 1.2 times larger. The third argument
     * is an end index, not a length. For "Dana joined Cats" with 0 and 4, only "Dana" is
     * highlighted; an end of 0 gives an empty range with no visible styling.
     * SpannableStringBuilder rejects a range past the text's end or with start after end.
     */
    private void drawNotification(ToeNotificationViewHolder notificationViewHolder,
                                  int startColorFrom, String notificationDescription, int lengthToBeColored) {
        // fix color
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);


        // fix size
        RelativeSizeSpan bss = new RelativeSizeSpan(1.2f);


        SpannableStringBuilder sb = new SpannableStringBuilder(notificationDescription);
        // Both spans use the same range, so colour and size change together.
        sb.setSpan(fcs, startColorFrom, lengthToBeColored,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(bss, startColorFrom, lengthToBeColored,   //startIndex, end index
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        // Replacing the text on every bind clears whatever a recycled holder showed before.
        notificationViewHolder.txtViewNotificationDescription.setText(sb);
    }

    @Override
    public void onBindViewHolder(final ToeNotificationViewHolder notificationViewHolder, final int position) {

        // Text, image, background and swipe reset are applied only when the list has entries.
        if (notificationsList != null && notificationsList.size() > 0) {

            // Used as the end of the highlighted range in most branches, so the first
            // addedByLength characters, the adder's name where the text starts with it, are
            // emphasized.
            int addedByLength = notificationsList.get(position).getUsernameAddedBy().length();

            // Type ids are stored as strings and compared with String.valueOf of the int
            // constants. Branch order matters: the listed types are checked first, then the app's
            // own sender name, then the generic layout.
            if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Join_Small_Network))) {//someone joined a network
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.join_network_templete),
                                notificationsList.get(position).getUsernameAddedBy(),
                                notificationsList.get(position).getNetworkName()),
                        addedByLength);

            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Network_Private_Post))) {
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.small_network_Post_templete),
                                notificationsList.get(position).getUsernameAddedBy(),
                                notificationsList.get(position).getNetworkName()),
                        addedByLength);

            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Someone_Request_JoinGroup))) {//someone requested network join

                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.someone_request_network_join_template),
                                notificationsList.get(position).getUsernameAddedBy(),
                                notificationsList.get(position).getNetworkName()),
                        addedByLength);


            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.NetworkAdmin_Accept_Join_Request))) {//network admin accepted my join request
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.networkAdmin_accept_join_request_template),
                                notificationsList.get(position).getUsernameAddedBy(),
                                notificationsList.get(position).getNetworkName()),
                        addedByLength);
            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Became_Helper))) {//you became a helper
                // Only the network name fills this template, and an end of 0 leaves the text
                // unhighlighted.
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.became_helper_template),
                                notificationsList.get(position).getNetworkName())
                        , 0);
            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Earned_Helper_Badge)) || notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.EARNED_BADGE))) {//earned badge
                // Both badge types share one template, filled with the notification's object id.
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.earned_badge_template), notificationsList.get(position).getObjectId())
                        , 0);
            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Network_Review_Added))) {//small network review added
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.network_review_added_template),
                                notificationsList.get(position).getUsernameAddedBy(),
                                notificationsList.get(position).getNetworkName()),
                        addedByLength);

            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.NetworkAdmin_Broadcast_Post))) {//Network Admin broadcast post
                // Highlights from the start for as many characters as the network name has.
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.networkAdmin_broadcast_template),
                                notificationsList.get(position).getNetworkName()),
                        notificationsList.get(position).getNetworkName().length());

            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Boost_Network))) {//Network boosted
                // The text is formatted first so its total length is known for the tail highlight
                // below.
                String sTemplate = String.format(context.getResources().getString(R.string.boost_network_template),
                        notificationsList.get(position).getNetworkName());
                // Highlights the last nameLength + 1 characters of the formatted text. For
                // example, a 30-character text with a 4-character name is styled from index 25 to
                // 30, covering the name and one character next to it.
                drawNotification(notificationViewHolder, sTemplate.length() - notificationsList.get(position).getNetworkName().length() - 1,
                        sTemplate,
                        sTemplate.length());

            } else if (notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.EARNED_AMBASSADOR_BADGE))) {//ambassador network badge
                // With no arguments, format just yields the resource string, shown without
                // highlight.
                drawNotification(notificationViewHolder, 0,
                        String.format(context.getResources().getString(R.string.earned_ambassador_badge_template))
                        , 0);
            } else if (notificationsList.get(position).getUsernameAddedBy().equals(context.getResources().getString(R.string.projectToe_user))) {//notification from Toe
                // Notifications from the app's own sender show the stored template alone and
                // highlight its first addedByLength + 1 characters, so the template must be at
                // least that long.
                drawNotification(notificationViewHolder, 0,
                        notificationsList.get(position).getTemplete(),
                        addedByLength + 1);

            } else {
                // Generic row: the sender name, a space, then the stored template. Only the name
                // is highlighted, because the end index stops before the space; for "dana",
                // indices 0 to 4.
                drawNotification(notificationViewHolder, 0,
                        notificationsList.get(position).getUsernameAddedBy() + " " + notificationsList.get(position).getTemplete(),
                        addedByLength);
            }


            // Date text is formatted by Utilities from the notification's stored date.
            notificationViewHolder.txtViewNotificationDate.setText(Utilities.getFormattedDateTime(notificationsList.get(position).getDate()));


            // Broadcast and boost rows show the network's image; every other type shows the
            // sender's profile picture.
            if (!notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.NetworkAdmin_Broadcast_Post))
                    && !notificationsList.get(position).getTypeId().equals(String.valueOf(NotificationType.Boost_Network))) {
                String friendProfilePicStr = notificationsList.get(position).getFriendProfilePic();
                // A remote image is loaded only for a non-empty name other than the
                // default-picture name. The URL is the image base, "250x250_" and the name; for
                // "abc.jpg", SERVER_URL_IMAGE + "250x250_abc.jpg".
                if (friendProfilePicStr != null && !friendProfilePicStr.isEmpty() && !friendProfilePicStr.equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                    Log.d(TAG, "getFriendProfilePic: >>  " + notificationsList.get(position).getFriendProfilePic());
                    String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", notificationsList.get(position).getFriendProfilePic());
                    ImageLoader.getInstance().displayImage(imgURL, notificationViewHolder.imgViewProfilePic);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130837694", notificationViewHolder.imgViewProfilePic);
                }
            } else {//broadcast post or boosted network: show the network image
                String networkImageName = notificationsList.get(position).getNetworkImage();
                Log.d(TAG, "networkImageName: >>  " + networkImageName);

                if (networkImageName != null && !networkImageName.isEmpty()
                        && !networkImageName.equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                    // Network images use their own base URL with the same size prefix.
                    String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS,
                            "250x250_", networkImageName);
                    ImageLoader.getInstance().displayImage(imgURL, notificationViewHolder.imgViewProfilePic);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130837694", notificationViewHolder.imgViewProfilePic);
                }
            }


            // isOpened holds the string "1" once opened, giving a white card; anything else gives
            // gray. Both branches set a colour because holders are reused across rows.
            if (notificationsList.get(position).getIsOpened().equals(Utilities.convertToString(1))) {
                Log.d(TAG, notificationsList.get(position).getTemplete() + "  notification is  opened");
                notificationViewHolder.notificationCardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));

            } else {
                notificationViewHolder.notificationCardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray));
                Log.d(TAG, notificationsList.get(position).getTemplete() + "  notification is not opened");

            }


            // reset the view
            notificationViewHolder.foreground.setX(0);
            // A holder recycled mid-swipe or while showing undo must come back with its foreground
            // in place, so getSwipableView returns the foreground again.
            notificationViewHolder.swiped = false;
            Log.d(TAG, "swiped Adapter" + notificationViewHolder.swiped);

            // set the undo listener
            notificationViewHolder.undolayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "undo clicked!");
                    // Redraws the pending row, which rebinds it and resets its swipe state above.
                    undoDeleteNotification();
                }
            });
        }


        // set notification card click event


        notificationViewHolder.notificationCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // position is the value captured when this row was bound; rebinding refreshes it.
                Log.d(TAG, "(OnClickListener position in list" + position);

                // Taps do nothing offline.
                if (toeController.isConnectedToInternet(context)) {
                    // check if we have pending delete
                    if (hasPendingDelete()) {
                        // first purge last item
                        doPendingDeleteNotification();


                    } else {
                        //open relevant screen
                        switch (Integer.valueOf(notificationsList.get(position).getTypeId())) {
                            // Integer.valueOf parses the stored string id, so a non-numeric id
                            // throws here. A friend request opens the user tabs with the Requests
                            // tab chosen through an extra.
                            case NotificationType.Add_Friend_Request: {//someone sent me a friend request
                                Intent intent2 = new Intent(context, ActivityUserTabs.class);
                                intent2.putExtra("New_Tab_Position_Info", TabState.Requests);
                                context.startActivity(intent2);
                                break;
                            }

                            case NotificationType.Accept_Friend_Request: {
                                // Helper decides between chat and profile for the user who
                                // accepted.
                                Utilities.openChatOrUserProfile(context, toeController, layerClient, notificationsList.get(position).getUsernameAddedBy());
                                Log.d(TAG, "notificationsList.get(position).getUsernameAddedBy()" + notificationsList.get(position).getUsernameAddedBy());
                                break;
                            }
                            case NotificationType.Give_Hug: { //someone hugged my post
                                // Hug, comment, super-user and network post types all open post
                                // details, passing the object id as "post_id".
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.Add_Post_Comment: {
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.Owner_Post_Comment: { //someone commented on my post
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.Super_User_Post: { //super user post
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.Join_Small_Network: { // open profile or chat
                                // Joining a network opens a chat or profile for the joiner, as for
                                // accepted friend requests.
                                Utilities.openChatOrUserProfile(context, toeController, layerClient, notificationsList.get(position).getUsernameAddedBy());
                                Log.d(TAG, "check relation with  " + notificationsList.get(position).getUsernameAddedBy());
                                break;
                            }
                            case NotificationType.Network_Private_Post: { //someone Post in small network
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.NetworkAdmin_Accept_Join_Request: {// accept join request
                                // Here the object id is a network id, opening that network's group
                                // profile.
                                Intent iActivityPost = new Intent(context, ActivityCreateGroupProfile.class);
                                iActivityPost.putExtra("Current_Network_Id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }

                            case NotificationType.Someone_Request_JoinGroup: {//someone send a network join request
                                // Opens the pending-requests screen for the network named by the
                                // object id.
                                Intent iActivityPost = new Intent(context, ActivityPendingRequests.class);
                                iActivityPost.putExtra("Current_Network_Id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;
                            }
                            case NotificationType.Earned_Helper_Badge:
                            case NotificationType.EARNED_BADGE:
                            case NotificationType.EARNED_AMBASSADOR_BADGE:
                                // All three badge types fall through to the profile screen, with
                                // no extras.
                                Intent iActivityCreateProfile = new Intent(context, ActivityCreateProfile.class);
                                context.startActivity(iActivityCreateProfile);
                                break;
                            case NotificationType.Network_Review_Added: { //small network review added
                                Intent iReviewWall = new Intent(context, ActivityReviewPage.class);
                                iReviewWall.putExtra("Current_Network_Id", notificationsList.get(position).getObjectId());
                                // The review page is told the user belongs to the group.
                                iReviewWall.putExtra("is_joined_group", true);

                                context.startActivity(iReviewWall);
                                break;
                            }
                            case NotificationType.Became_Helper: {//you became a helper
                                Intent iActivityPost = new Intent(context, ActivityCreateGroupProfile.class);
                                iActivityPost.putExtra("Current_Network_Id", notificationsList.get(position).getObjectId());
                                context.startActivity(iActivityPost);
                                break;

                            }
                            case NotificationType.NetworkAdmin_Broadcast_Post: {// open Post details with action to show network group details
                                Intent iActivityPost = new Intent(context, ActivityPostDetails.class);
                                iActivityPost.putExtra("post_id", notificationsList.get(position).getObjectId());
                                // The extra asks post details to also show the network group's
                                // details.
                                iActivityPost.putExtra("open_group_detail", true);
                                context.startActivity(iActivityPost);

                                break;
                            }
                            case NotificationType.Boost_Network: {// Boost Info page or directly Network admin profile
                                // The helper chooses between the boost info page and the group
                                // profile for this object id.
                                Utilities.openBoostInfoPageOrGroupProfile(context,
                                        toeController, layerClient, notificationsList.get(position).getObjectId());


                                break;
                            }
                            case NotificationType.USER_Review_Added: {// open own user review page
                                Intent iActivityPost = new Intent(context, ActivityUserReviewPage.class);
                                // Opens the logged-in user's own review page, taken from
                                // currentUser rather than the notification.
                                iActivityPost.putExtra("profile_username",
                                        currentUser.getUserName());
                                context.startActivity(iActivityPost);

                                break;
                            }case NotificationType.USER_MISSED_CALL: {//someone tried to call me
                                // A missed call opens a chat or profile for the caller.
                                Utilities.openChatOrUserProfile(context, toeController, layerClient, notificationsList.get(position).getUsernameAddedBy());

                                break;
                            }

                            default: {
                                // Unhandled types only log, yet are still marked opened below.
                                Log.d(TAG, "notification type is not handled" + notificationsList.get(position).getTypeId());

                            }
                        }// end notification type switch

                        //mark  notification as opened
                        markNotificationOpened(notificationsList.get(position).getNotificationId());
                        // The local flag and redraw turn the card white at once, whatever the
                        // server call's outcome.
                        notificationsList.get(position).setIsOpened(Utilities.convertToString(1));
                        notifyItemChanged(position);//refresh list

                    }
                    // Runs after either branch, including the pending-delete one.
                    Log.d(TAG, "(OnClickListener getPostId" + notificationsList.get(position).getObjectId());
                }


            }
        });

    }


    /**
     * Values for ToeNotificationViewHolder.swipeAction.
     */
    public static final int ACTION_STATE_NO_SWIPE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    /**
     * -1 means nothing is pending. Only one delete can be pending at a time, and a new prepare
     * overwrites the old one.
     */
    int positionToDelete = -1;

    /**
     * Redraws the swiped row so it binds in its normal state, then forgets the pending delete
     * without any server call.
     */
    public void undoDeleteNotification() {
        notifyItemChanged(positionToDelete);
        positionToDelete = -1;
    }

    /**
     * Only records which row is pending; the row stays in the list and nothing is sent. If the
     * holder is no longer bound, getAdapterPosition returns RecyclerView.NO_POSITION (-1), which
     * means nothing pending.
     */
    public void prepareDeleteNotification(RecyclerView.ViewHolder notificationViewHolder) {
        if (getNotificationsList() != null) {

            positionToDelete = notificationViewHolder.getAdapterPosition();
        }
    }

    /**
     * Offline, the pending position is kept so a later call can send it. A position no longer
     * inside the list is simply cleared.
     */
    public void doPendingDeleteNotification() {


        // first check if we have something to delete
        if (positionToDelete >= 0) {
            if (toeController.isConnectedToInternet(context)) {

                // call notification delete actions
                if (getNotificationsList() != null && getNotificationsList().size() > positionToDelete) {
                    // get the notification
                    ToeNotification notificationToDelete = getNotificationsList().get(positionToDelete);
                    Log.d(TAG, "USER: " + currentUser.getUserName());
                    Log.d(TAG, "notificationToDelete: " + notificationToDelete.getUserName());
                    // The delete is sent only when the notification's username matches the current
                    // user, ignoring case; otherwise the pending mark is dropped with no request.
                    if (notificationToDelete != null && currentUser.getUserName().equalsIgnoreCase(notificationToDelete.getUserName())) {
                        Log.d(TAG, "equals...");
                        // remove the object

                        toeController.deleteNotification(currentUser.getUserName(),
                                notificationToDelete.getNotificationId(), currentUser.getAccessToken())
                                .continueWith(new Continuation<Void, Void>() {
                                    // Copies the position when the continuation is built, because
                                    // the field is reset to -1 just after the request starts,
                                    // before the task finishes.
                                    final int savedPositionToDelete = positionToDelete;

                                    @Override
                                    public Void then(Task<Void> task) throws Exception {
                                        // Runs on the UI thread through Task.UI_THREAD_EXECUTOR,
                                        // so the list change and notifications happen on the main
                                        // thread. Success removes the entry; a faulted task
                                        // redraws the row to restore it.
                                        if (!task.isFaulted()) {
                                            // successful delete
                                            getNotificationsList().remove(savedPositionToDelete);
                                            notifyItemRemoved(savedPositionToDelete);
                                            // Rebinding every row gives each click listener its
                                            // shifted position; for example, the row below a
                                            // removed row 2 is now row 2.
                                            notifyDataSetChanged();
                                        } else {
                                            // failed to delete, undo the delete
                                            notifyItemChanged(savedPositionToDelete);
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);

                    }
                    // Cleared as soon as the request starts, so another tap cannot send the same
                    // delete again.
                    positionToDelete = -1;
                } else {
                    // The list has shrunk past the pending position, which no longer names a row.
                    positionToDelete = -1;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An unset list counts as empty, so no rows are bound.
        return (null == notificationsList ? 0 : notificationsList.size());
    }


    /**
     * Sends the opened flag without waiting; offline it is skipped, and whatever the controller
     * call returns is not examined.
     */
    private void markNotificationOpened(String notification_id) {
        if (toeController.isConnectedToInternet(context)) {
            //mark  notification as opened
            toeController.markSpecificNotificationOpened(
                    currentUser.getUserName(), notification_id, currentUser.getAccessToken());
        }
    }


    /**
     * Card clicks check this to commit the pending delete first.
     */
    public boolean hasPendingDelete() {
        return positionToDelete >= 0;
    }

    /**
     * ViewHolder for a notification item
     */

    public static class ToeNotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Variable holds the swipe state of the current item.
         */
        public boolean swiped = false;

        /**
         * The layer slid by a swipe; it is the same view as notificationLayout.
         */
        public View foreground;
        /**
         * The layer behind the row shown after a swipe, holding the undo area.
         */
        public View background;
        /**
         * the action triggered while swiping the item on the screen. can b one of the values:
         * <ul>
         * <li>ToeNotificationRecyclerViewAdapter.ACTION_STATE_NO_SWIPE
         * <li>ToeNotificationRecyclerViewAdapter.ACTION_STATE_SWIPE
         * </ul>
         */
        public int swipeAction = ACTION_STATE_SWIPE;

        // declare views 
        public ImageView imgViewProfilePic;
        public TextView txtViewNotificationDescription;
        public TextView txtViewNotificationDate;
        public LinearLayout notificationLayout1;
        public RelativeLayout notificationProfilePicLayout, notificationLayout;
        public CardView notificationCardView;

        public RelativeLayout undolayout;


        /**
         * Looks up every child view once, so binding only reads these fields.
         */
        public ToeNotificationViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            imgViewProfilePic = (ImageView) itemLayoutView.findViewById(R.id.notification_profilePic);

            txtViewNotificationDescription = (TextView) itemLayoutView
                    .findViewById(R.id.notification_desc_txt);
            txtViewNotificationDate = (TextView) itemLayoutView
                    .findViewById(R.id.notification_date);
            notificationLayout1 = (LinearLayout) itemLayoutView.findViewById(R.id.notification_layout1);

            notificationProfilePicLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.notification_profilePic_layout);


            notificationLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.notification_layout);
            notificationCardView = (CardView) itemLayoutView.findViewById(R.id.notification_card_view);

            // Looked up by the same id as notificationLayout, so both fields refer to one view.
            foreground = itemLayoutView.findViewById(R.id.notification_layout);
            background = itemLayoutView.findViewById(R.id.undo_delete_layout_notification);
            // Click target for undo; its listener is set on each bind.
            undolayout=(RelativeLayout)itemLayoutView.findViewById(R.id.relativeLayoutDeleteNotification);

        }

        /**
         * The undo background counts as the swipable view once swiped, otherwise the foreground;
         * binding resets swiped to false.
         */
        public View getSwipableView() {
            return swiped ? background : foreground;
        }
    }


}
