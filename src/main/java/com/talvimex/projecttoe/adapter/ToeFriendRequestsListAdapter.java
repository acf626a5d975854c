/*
 * Renders a list that mixes ready-made Views, returned unchanged, with ToeUser entries, each shown
 * as a row with user name, profile picture and a purple or white background depending on premium
 * status. The row's two buttons act on an incoming friend request (confirm or delete) or on a
 * suggested friend (add or dismiss), chosen by isFriendRequest. Every button first checks
 * connectivity, then calls the matching controller method with the current user's name and token,
 * and removes the item from the adapter at once without waiting for a result. Tapping a row opens
 * that user's profile.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Non-View items are cast to ToeUser in getView, so the list may hold only Views and ToeUser
 * objects.
 */
public class ToeFriendRequestsListAdapter extends ArrayAdapter<Object> {
    private static final String TAG = SupportNetworkAdapter.class.getName();
    Context context;
    IToeController toeController;
    ToeUser currentUser;
    FragmentTabRequest fragmentTabRequest;
    int layoutCount;
    int FriendRequestsNo;

    public ToeFriendRequestsListAdapter(Context context, List<Object> objects, IToeController toeController, FragmentTabRequest fragmentTabRequest) {
        super(context, 0, objects);

        this.context = context;
        this.toeController = toeController;
        // The current user is taken from global state here; the other constructor receives it
        // directly.
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
        this.fragmentTabRequest = fragmentTabRequest;
        this.layoutCount = 0;
        this.FriendRequestsNo = 0;
    }

    /**
     * fragmentTabRequest is left null by this constructor, yet both the row click and the
     * suggestion add button call methods on it.
     */
    public ToeFriendRequestsListAdapter(Context context, List<Object> objects, IToeController toeController, ToeUser currentUser) {
        super(context, 0, objects);
        this.context = context;
        this.toeController = toeController;
        this.currentUser = currentUser;
        layoutCount = 0;
        FriendRequestsNo = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        View viewToReturn = null;
        // convertView is not reused, so a new row is inflated on every call.
        if (o instanceof View) {
            viewToReturn = (View) o;
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_suggested_friend_layout, parent, false);
            final ToeUser toeUser = (ToeUser) o;
            final TextView friendUserName = (TextView) view.findViewById(R.id.friend_userName);
            friendUserName.setText(toeUser.getUserName());

            final ImageView friendProfPic = (ImageView) view.findViewById(R.id.friend_profilePic);

            final LinearLayout friendRequestLl = (LinearLayout) view.findViewById(R.id.item_friendRequest_layout);
            // Both colours are set explicitly, so a premium tint never carries over to another
            // row.
            if(toeUser.isPremium()){
                friendRequestLl.setBackgroundColor(ContextCompat.getColor(context,R.color.light_purple));
            }else {
                friendRequestLl.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            }
            String imgURL = "";
            if (toeUser.getProfilePicUrl() == null || toeUser.getProfilePicUrl().isEmpty() || toeUser.getProfilePicUrl().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                imgURL = "drawable://" + R.drawable.default_profile_pic;
                ImageLoader.getInstance().displayImage(imgURL, friendProfPic);
            } else {
                imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", toeUser.getProfilePicUrl());
                ImageLoader.getInstance().displayImage(imgURL, friendProfPic);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps are dropped without any message.
                    if (toeController.isConnectedToInternet(context)) {
                        Utilities.viewFriendProfile(fragmentTabRequest.getContext(), toeUser.getUserName());
                    }
                }
            });

            final Button removeFriend, addFriend;
            removeFriend = (Button) view.findViewById(R.id.remove_friend_bttn);
            addFriend = (Button) view.findViewById(R.id.add_friend_bttn);

            // Only request rows relabel the buttons to confirm and delete; suggestion rows keep
            // the labels from the layout.
            if (toeUser.isFriendRequest()) {
                addFriend.setText(context.getResources().getString(R.string.confirm_friend));
                removeFriend.setText(context.getResources().getString(R.string.delete_friend));
                final Object finalO = o;
                addFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            toeController.acceptFriendRequest(currentUser.getUserName(), toeUser.getUserName(), currentUser.getAccessToken());
                            // The item is removed right after the request is fired and is not
                            // restored if the server call fails; ArrayAdapter.remove refreshes the
                            // list.
                            remove(finalO);
                        }
                    }
                });
                removeFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            toeController.denyFriendRequest(currentUser.getUserName(), toeUser.getUserName(), currentUser.getAccessToken());
                            remove(finalO);
                        }
                    }
                });
            } else {
                final Object finalO = o;
                // For a suggestion, the remove button dismisses the recommendation instead of
                // denying a request.
                removeFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            toeController.removeRecommendedFriend(currentUser.getUserName(), toeUser.getUserName(), currentUser.getAccessToken());
                            remove(finalO);
                        }
                    }
                });
                addFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            // Sending a request also drops the suggestion from the list.
                            toeController.sendFriendRequest("00", currentUser.getUserName(), toeUser.getUserName(), currentUser.getAccessToken());
                            remove(finalO);
                            // Only the add-friend path on suggestion rows is tracked; confirming,
                            // deleting and dismissing are not.
                            fragmentTabRequest.trackAddFriend();
                        }
                    }
                });
            }
            viewToReturn = view;
        }
        return viewToReturn;
    }
}
