/*
 * Shows the logged-in user's friends as list rows, each with a name, an avatar, a profile button
 * and a menu to delete, block, flag or unflag, and, for moderators, ban. getView sets the row
 * click to open a chat or profile and wires the menu actions. Each action asks for confirmation
 * through CustomAlertDialog and checks connectivity through the controller before calling it. On
 * success it removes the friend from items, refreshes the list and deletes the conversations with
 * that friend. items is the list the ArrayAdapter displays, while itemsAll is a snapshot the name
 * filter searches, so filtering rewrites items in place without losing the full set.
 */
package com.talvimex.projecttoe.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityFriendsUser;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsAdapter extends ArrayAdapter<ToeUser> {

    private final String TAG = "UserFriendsAdapter";
    Context context;
    IToeController toeController;
    ToeParticipantProvider participantProvider;
    public LayerClient layerClient;
    private int viewResourceId;
    ToeUser currentUser;
    /**
     * The list the adapter displays; the same object is passed to the superclass, so
     * ArrayAdapter's clear and add in the filter change it, and removals made here show after
     * notifyDataSetChanged.
     */
    private ArrayList<ToeUser> items;
    /**
     * Shallow copy made once in the constructor and not changed afterwards; the filter always
     * searches this full set.
     */
    private ArrayList<ToeUser> itemsAll;
    /**
     * Reused buffer for filter matches; it is cleared at the start of each filtering pass and
     * handed out as the filter result.
     */
    private ArrayList<ToeUser> suggestions;

    public UserFriendsAdapter(Context context, int viewResourceId, ArrayList<ToeUser> items, IToeController toeController,
                              ToeParticipantProvider participantProvider, LayerClient layerClient) {
        super(context, viewResourceId, items);
        this.items = items;
        // clone gives a new ArrayList holding the same ToeUser objects, so later changes to the
        // membership of items do not alter this snapshot.
        this.itemsAll = (ArrayList<ToeUser>) items.clone();
        this.suggestions = new ArrayList<ToeUser>();
        this.viewResourceId = viewResourceId;
        this.toeController = toeController;
        this.participantProvider = participantProvider;
        this.context = context;
        this.layerClient = layerClient;
        // Read once here; the row menu uses it to decide whether the moderator ban button is
        // shown.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused as is and the layout is inflated only when none is given; every
        // listener below is set again on each call so it points to this position's user.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService("layout_inflater");
            v = vi.inflate(viewResourceId, null);
        }

        // Read from items, the list the filter rewrites, so position refers to the currently
        // filtered contents.
        final ToeUser toeUser = items.get(position);
        if (toeUser != null) {

            TextView friendUserName = (TextView) v.findViewById(R.id.friend_user_username);
            friendUserName.setText(toeUser.getUserName());

            ImageView friendProfPic = (ImageView) v.findViewById(R.id.friend_user_profilePic);
            // A remote picture is used only when the URL is non-null, non-empty and not equal,
            // ignoring case, to the default picture name resource; otherwise a bundled drawable is
            // shown.
            if (toeUser.getProfilePicUrl() != null && !toeUser.getProfilePicUrl().isEmpty() && !toeUser.getProfilePicUrl().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                String imgURL;
                // Joins the server base URL, a size prefix and the stored file name; e.g. a stored
                // name pic.jpg becomes SERVER_URL_IMAGE followed by 250x250_pic.jpg.
                imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", toeUser.getProfilePicUrl());
                ImageLoader.getInstance().displayImage(imgURL, friendProfPic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837694", friendProfPic);
            }

            Button profileButton = (Button) v.findViewById(R.id.user_profile_bttn);
            profileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Nothing happens when the controller reports no connection.
                    if (!toeController.isConnectedToInternet(context))
                        return;

                    // Only the friend's user name is passed; the result comes back to the hosting
                    // Activity with request code 90, so the context must be an Activity.
                    final Intent friendProfile = new Intent(context, ActivityViewFriendProfile.class);
                    friendProfile.putExtra("friend_user_name", toeUser.getUserName());
                    ((Activity) context).startActivityForResult(friendProfile, 90);

                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!toeController.isConnectedToInternet(context))
                        return;

                    // A tap elsewhere on the row hands off to Utilities.openChatOrUserProfile with
                    // the friend's name.
                    Utilities.openChatOrUserProfile(context, toeController, layerClient, toeUser.getUserName());
                }
            });

            final ImageView userMoreImageView = (ImageView) v.findViewById(R.id.user_more_imageView);
            userMoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The menu opens only for users with a name, because every action in it sends
                    // that name to the controller.
                    if (toeUser.getUserName() != null) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.friend_relation_dialog_layout);

                        // A transparent window background and bottom gravity make the dialog show
                        // as a panel at the bottom of the screen.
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

                        final Button blockFriend = (Button) dialog.findViewById(R.id.block_friend_bttn);
                        final Button flagUnFlagFriend = (Button) dialog.findViewById(R.id.flag_unFlag_friend_bttn);
                        final Button deleteFriend = (Button) dialog.findViewById(R.id.delete_friend_bttn);
                        final Button banUser = (Button) dialog.findViewById(R.id.ban_friend_bttn);

                        // Delete, flag and block are set visible each time; ban keeps the layout's
                        // default visibility unless the logged-in user is a moderator.
                        deleteFriend.setVisibility(View.VISIBLE);
                        flagUnFlagFriend.setVisibility(View.VISIBLE);
                        blockFriend.setVisibility(View.VISIBLE);
                        if (currentUser.isModerator()) {
                            banUser.setVisibility(View.VISIBLE);
                        }

                        // The label follows the flag state held on the ToeUser object, which
                        // flagUnFlagUserProfile updates after the user confirms.
                        if (toeUser.isFlagged()) {
                            flagUnFlagFriend.setText(R.string.un_flag_user_profile_btn);
                        } else {
                            flagUnFlagFriend.setText(R.string.flag_user_profile_btn);
                        }

                        deleteFriend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skips the request silently when the saved user name or access
                                // token is missing or the friend name is empty; the menu dialog is
                                // still dismissed below.
                                if (Utilities.getSavedUserName() != null && Utilities.getSavedUserAccessToken() != null
                                        && !Utilities.isNullOrEmpty(toeUser.getUserName())) {

                                    CustomAlertDialog.displayConfirmDialog(R.string.delete_friend_dialog_title,
                                            R.string.delete_friend_dialog_msg, context).onSuccess(new Continuation<Boolean, Object>() {
                                        @Override
                                        public Object then(Task<Boolean> task) throws Exception {
                                            // getResult is true only when the user confirmed, and
                                            // connectivity is checked again at that moment, after
                                            // the confirm dialog closes.
                                            if (task.getResult().booleanValue() && toeController.isConnectedToInternet(context)) {
                                                // The inner continuation runs only if the delete
                                                // task succeeds, so on failure the row stays; it
                                                // also casts the context to ActivityFriendsUser for
                                                // tracking, so the adapter must be hosted there.
                                                toeController.deleteFriend(Utilities.getSavedUserName(), toeUser.getUserName(), Utilities.getSavedUserAccessToken())
                                                        .onSuccess(new Continuation<Void, Object>() {
                                                            @Override
                                                            public Object then(Task<Void> task) throws Exception {
                                                                ((ActivityFriendsUser) context).trackRemoveFriend();
                                                                // No executor is given to the inner onSuccess, so
                                                                // this runs on the thread where the controller task
                                                                // completes, while the outer continuation runs on
                                                                // the UI thread.
                                                                deleteFriendConversations(toeUser.getUserName());
                                                                // Removes the first element equal to this user from
                                                                // the shown list; itemsAll keeps its entry.
                                                                items.remove(toeUser);
                                                                notifyDataSetChanged();
                                                                return null;
                                                            }
                                                        });
                                            }
                                            return null;
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);
                                }
                                // Dismissed at once; the confirmation dialog and the network call
                                // carry on independently of this menu.
                                dialog.dismiss();
                            }
                        });

                        blockFriend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                blockUser(toeUser.getUserName(), toeUser);
                                dialog.dismiss();
                            }
                        });

                        flagUnFlagFriend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The current flag state is read at tap time, so both the confirm
                                // text and the action choose between flagging and unflagging.
                                flagUnFlagUserProfile(toeUser.getUserName(), toeUser.isFlagged(), toeUser.getProfilePicUrl(), toeUser);
                                dialog.dismiss();
                            }
                        });

                        banUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Arguments go in as saved access token, saved user name, then
                                // target, matching confirmBanUserByModerator's parameter order.
                                confirmBanUserByModerator(Utilities.getSavedUserAccessToken(), Utilities.getSavedUserName(), toeUser.getUserName(), toeUser);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            });
        }
        // Returned even when the item is null, in which case the row keeps whatever content the
        // recycled view had.
        return v;
    }

    /**
     * Confirms, then calls flagProfile or unFlagProfile according to isFlagged and sets the
     * friend's local flag to match. The local flag is set right after the controller call is
     * issued, and the call's return value is not used.
     */
    private void flagUnFlagUserProfile(final String friendUserName, final boolean isFlagged, final String profilePicUrl, final ToeUser friend) {
        if (Utilities.getSavedUserName() == null || Utilities.getSavedUserAccessToken() == null
                || Utilities.isNullOrEmpty(friendUserName))
            return;

        int msgId;
        // The message depends on the current state; e.g. a flagged friend gets the unflag message,
        // while the title is the same for both.
        if (isFlagged) {
            msgId = R.string.unFlag_friend_dialog_msg;
        } else
            msgId = R.string.flag_friend_dialog_msg;

        CustomAlertDialog.displayConfirmDialog(R.string.flag_friend_dialog_title, msgId, context).
                onSuccess(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        // No executor is passed here, so this continuation runs wherever the
                        // confirm task completes.
                        if (task.getResult().booleanValue() && toeController.isConnectedToInternet(context)) {
                            if (!isFlagged) {
                                toeController.flagProfile(Utilities.getSavedUserName(), friendUserName, profilePicUrl, Utilities.getSavedUserAccessToken());
                                friend.setIsFlagged(true);
                            } else {
                                toeController.unFlagProfile(Utilities.getSavedUserName(), friendUserName, profilePicUrl, Utilities.getSavedUserAccessToken());
                                friend.setIsFlagged(false);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Uses the same guard as flagging. After confirmation and a successful controller block, the
     * friend leaves the shown list and the conversations with them are deleted.
     */
    private void blockUser(final String friendUserName, final ToeUser friend) {

        if (Utilities.getSavedUserName() == null || Utilities.getSavedUserAccessToken() == null || Utilities.isNullOrEmpty(friendUserName))
            return;

        CustomAlertDialog.displayConfirmDialog(R.string.block_friend_dialog_title,
                R.string.block_friend_dialog_msg, context).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult().booleanValue() && toeController.isConnectedToInternet(context)) {
                    toeController.blockFriend(Utilities.getSavedUserName(), friendUserName, Utilities.getSavedUserAccessToken()).
                            onSuccess(new Continuation<Void, Object>() {
                                @Override
                                public Object then(Task<Void> task) throws Exception {
                                    Log.d(TAG, "Block onSuccess ");
                                    items.remove(friend);
                                    notifyDataSetChanged();
                                    deleteFriendConversations(friendUserName);
                                    return null;
                                }
                            });
                }
                return null;
            }
        });
    }


    /**
     * Looks up conversations with friendName through layerClient and deletes each one for all
     * participants; if none are found the loop does nothing.
     */
    public void deleteFriendConversations(String friendName) {
        Log.d(TAG, "deleteFriendConversations");
        List<Conversation> friendConversationsList = layerClient.getConversationsWithParticipants(friendName);
        for (Conversation friendConv : friendConversationsList) {
            friendConv.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
            // Called once per deleted conversation, and its return value is not used.
            participantProvider.getUserFriendsList();
        }
    }

    /**
     * continueWith runs the callback for failed confirm tasks too; the isFaulted check below skips
     * those. The ban request is not awaited, so the row is removed and conversations deleted as
     * soon as it is issued.
     */
    private void confirmBanUserByModerator(final String accessToken, final String myUserName, final String friendUserName, final ToeUser friend) {
        CustomAlertDialog.displayConfirmDialog(R.string.ban_user_dialog_title, R.string.ban_user_confirm_dialog_msg, context)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (!task.isFaulted()) {
                            if (task.getResult().booleanValue() && toeController.isConnectedToInternet(context)) {
                                toeController.banUserByModerator(myUserName, friendUserName, accessToken);
                                items.remove(friend);
                                notifyDataSetChanged();
                                deleteFriendConversations(friendUserName);
                            }
                        }
                        return null;
                    }
                });
    }

    //for friend network auto complete box
    Filter nameFilter = new Filter() {
        // Completion text is the friend's user name, which the auto complete box puts into the
        // field when a suggestion is picked.
        @Override
        public String convertResultToString(Object resultValue) {
            return ((ToeUser) resultValue).getUserName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null constraint yields empty results with count 0, which publishResults turns into
            // an empty list.
            if (constraint != null) {
                suggestions.clear();
                // Matches when the lowercased name starts with the lowercased constraint, either
                // as stored or with underscores turned into spaces; e.g. john_doe matches both jo
                // and john d.
                for (ToeUser friend : itemsAll) {
                    if (friend.getUserName().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || (friend.getUserName().toLowerCase().replace("_", " ").startsWith(constraint.toString().toLowerCase()))) {
                        suggestions.add(friend);
                    }
                }
                filterResults = new FilterResults();
                // The result carries the suggestions list by reference, not a copy.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else
                filterResults = new FilterResults();
            return filterResults;
        }

        // Runs on the UI thread after the background filtering pass; clear and add change items in
        // place, since it is the ArrayAdapter's backing list.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ToeUser> filteredList = (ArrayList<ToeUser>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (int i=0; i < filteredList.size(); i++) {
                    add(filteredList.get(i));
                }
                notifyDataSetChanged();
            } else {
                // No matches, or a null constraint, leaves the shown list empty.
                clear();
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        // Returned to the auto complete view, so typing drives nameFilter.
        return nameFilter;
    }
}
