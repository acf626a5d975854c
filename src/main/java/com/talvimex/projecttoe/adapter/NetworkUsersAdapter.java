/*
 * Supplies a RecyclerView with one row per NetworkUser: the owning activity hands in lists through
 * the set and append methods, and each bind reads that held list. Binding fills the row's name and
 * picture, decides whether the admin badge shows, and hands the quick-add button to Utilities with
 * the logged-in user's name and token. Tapping a row passes the user's name and the activity to
 * Utilities.openChatOrUserProfileWithResult, and tapping the badge opens an information dialog.
 * None of the list methods notify the RecyclerView, so callers must do that after changing the
 * data.
 */
package com.talvimex.projecttoe.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityNetworkUsersDetails;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerFriends;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NetworkUsersAdapter extends RecyclerView.Adapter<NetworkUsersAdapter.NetworkUserViewHolder>{

    private static final String TAG = NetworkUsersAdapter.class.getName();

    private Context context;
    public IToeController toeController;
    public LayerClient layerClient;
    /**
     * Compared with each listed user's flags when choosing badge visibility; only the first
     * constructor and the two methods taking it assign it, so the friends constructor leaves it
     * false until setNetworkUsersList or appendMoreNetworkUsers runs.
     */
    private boolean isAdmin;

    private List<NetworkUser> networkUsersList;

    Activity activity;
    ToeUser currentUser;

    /**
     * The context must be an ActivityNetworkUsersDetails, because it is cast and kept as the
     * activity; the logged-in user is read once here and reused by every bind.
     */
    public NetworkUsersAdapter(IToeController toeController, Context context, LayerClient layerClient,
                               boolean isAdmin) {
        this.toeController = toeController;
        this.context = context;
        this.layerClient = layerClient;
        this.isAdmin = isAdmin;
        this.activity = (ActivityNetworkUsersDetails) context;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Friends-list variant: the context must be an ActivityProfileOwnerFriends, and isAdmin keeps
     * its default of false.
     */
    public NetworkUsersAdapter(IToeController toeController, Context context, LayerClient layerClient) {
        this.toeController = toeController;
        this.context = context;
        this.layerClient = layerClient;
        this.activity = (ActivityProfileOwnerFriends) context;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Keeps the given list itself rather than a copy, so later appends grow the caller's list too.
     */
    public void setNetworkUsersList(List<NetworkUser> networkUsersList, boolean isAdmin) {
        this.networkUsersList = networkUsersList;
        this.isAdmin = isAdmin;
    }

    /**
     * Appends to the held list, or adopts the given one when nothing is held yet; held [A,B] plus
     * [C] gives [A,B,C]. The isAdmin flag is replaced on every call.
     */
    public void appendMoreNetworkUsers(List<NetworkUser> networkUsers, boolean isAdmin) {
        if (networkUsersList != null) {
            networkUsersList.addAll(networkUsers);

        } else {
            networkUsersList = networkUsers;
        }
        this.isAdmin = isAdmin;
    }

    /**
     * Unlike setNetworkUsersList, leaves isAdmin as it was.
     */
    public void setUserFriendsList(List<NetworkUser> friendUsers) {
        this.networkUsersList = friendUsers;

    }

    public void appendMoreUserFriends(List<NetworkUser> networkUsers) {
        if (networkUsersList != null) {
            networkUsersList.addAll(networkUsers);

        } else {
            networkUsersList = networkUsers;
        }
    }



    @Override
    public NetworkUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_layout, null);
        NetworkUserViewHolder viewHolder = new NetworkUserViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NetworkUserViewHolder viewHolder, final int position) {

        // The profile picture name must be non-null here, because equalsIgnoreCase is called on it
        // directly.
        if (networkUsersList != null && networkUsersList.size() > 0) {

            viewHolder.network_user_userName.setText(networkUsersList.get(position).getUserName());
            Log.d(TAG, "ProfilePicURL: >>  " + networkUsersList.get(position).getProfilePic());

            // Only a non-default picture name is fetched from the server, at the image base plus a
            // size prefix plus the name, so p.jpg loads SERVER_URL_IMAGE + "250x250_p.jpg";
            // otherwise a fixed local drawable is shown.
            if (!networkUsersList.get(position).getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {

                String imgURL = String.format("%s%s%s",
                        ConfigSettings.SERVER_URL_IMAGE, "250x250_", networkUsersList.get(position).getProfilePic());

                ImageLoader.getInstance().displayImage(imgURL, viewHolder.network_user_profile_pic);

            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837694", viewHolder.network_user_profile_pic);
            }

            // Whatever isAdmin is, the badge ends up visible exactly when the listed user is an
            // admin; for example isAdmin true with an owner who is not an admin falls to the else
            // branch and is hidden there.
            if (isAdmin && !networkUsersList.get(position).getIsAdmin() && !networkUsersList.get(position).getIsOwner()) {
                viewHolder.badgeBttn.setVisibility(View.GONE);
            } else {
                if (networkUsersList.get(position).getIsAdmin()) {
                    viewHolder.badgeBttn.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.badgeBttn.setVisibility(View.GONE);
                }
            }


            NetworkUser networkUser = networkUsersList.get(position);

            Utilities.handleQuickAddUserButton(context, toeController, currentUser.getUserName(),
                    currentUser.getAccessToken(), networkUser, viewHolder.quickAddUserBttn);

        }


        // The listener keeps the position of this bind and reads the list only when tapped.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utilities.openChatOrUserProfileWithResult(context, toeController, layerClient,
                        networkUsersList.get(position).getUserName(), activity);

                Log.d(TAG, "check relation with  " + networkUsersList.get(position).getUserName());


            }
        });


        // Click on the badge button to display an information dialog
        viewHolder.badgeBttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CustomAlertDialog.displayNormalOkWithIconDialog(R.drawable.helper_badge,
                        R.string.helper_badge_info, context);
                Log.d(TAG, "badge button clicked");
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is not reached before a list is set.
        return (null == networkUsersList ? 0 : networkUsersList.size());
    }


    /**
     * Holds the row's views, looked up by id once when the row is created, so each bind reuses
     * them.
     */
    public static class NetworkUserViewHolder extends RecyclerView.ViewHolder {

        TextView network_user_userName;
        ImageView network_user_profile_pic;
        ImageButton quickAddUserBttn;
        ImageButton badgeBttn;
        LinearLayout layout;

        public NetworkUserViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            network_user_userName = (TextView) itemLayoutView.findViewById(R.id.network_user_username);
            network_user_profile_pic = (ImageView) itemLayoutView.findViewById(R.id.network_user_profilePic);
            quickAddUserBttn = (ImageButton) itemLayoutView.findViewById(R.id.quick_add_user_bttn);
            badgeBttn = (ImageButton) itemLayoutView.findViewById(R.id.admin_badge);
            layout = (LinearLayout) itemLayoutView.findViewById(R.id.network_user_layout);
        }
    }
}
