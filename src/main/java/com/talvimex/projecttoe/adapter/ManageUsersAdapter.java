/*
 * Shows network members as RecyclerView rows with name and profile picture, opening the member's
 * chat or profile on tap. Data arrives through setNetworkUsersList or in pieces.
 * appendMoreNetworkUsers adds a page at the end, and addNewNetworkUsers puts newer users at the
 * front. None of these setters refreshes the RecyclerView, so the caller must notify it after each
 * change.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ManageUsersAdapter extends RecyclerView.Adapter<ManageUsersAdapter.NetworkUserViewHolder> {

    private static final String TAG = ManageUsersAdapter.class.getName();
    public IToeController toeController;
    public LayerClient layerClient;
    ToeUser currentUser;
    private List<NetworkUser> networkUsersList;
    private Context context;

    public ManageUsersAdapter(IToeController toeController, Context context, LayerClient layerclient) {
        this.toeController = toeController;
        this.context = context;
        this.layerClient = layerclient;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    public void setNetworkUsersList(List<NetworkUser> networkUsersList) {
        this.networkUsersList = networkUsersList;
    }

    public void appendMoreNetworkUsers(List<NetworkUser> networkUsers) {
        // With no list yet, the given list itself becomes the backing list, so later appends and
        // inserts also change the caller's list object.
        if (networkUsersList != null)
            networkUsersList.addAll(networkUsers);
        else
            networkUsersList = networkUsers;
    }

    public void addNewNetworkUsers(List<NetworkUser> networkUsers) {
        // Inserts the whole batch at index 0 and keeps its order; current [c, d] plus [a, b] gives
        // [a, b, c, d].
        if (networkUsersList != null)
            networkUsersList.addAll(0, networkUsers);
        else
            networkUsersList = networkUsers;
    }

    public List<NetworkUser> getNetworkUsersList() {
        // Returns the live backing list, not a copy, so changes made through it show up in the
        // adapter.
        return networkUsersList;
    }

    @Override
    public NetworkUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the XML root's layout parameters are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_users_layout, null);

        NetworkUserViewHolder viewHolder = new NetworkUserViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NetworkUserViewHolder viewHolder, final int position) {
        // Binding is skipped for a null or empty list; getItemCount returns 0 then, so normally no
        // row reaches this point.
        if ((networkUsersList != null) && (networkUsersList.size() > 0)) {
            viewHolder.network_user_userName.setText(networkUsersList.get(position).getUserName());
            Log.d(TAG, "ProfilePicURL: >>  " + networkUsersList.get(position).getProfilePic());
            // A picture name other than the default loads the server image built from
            // SERVER_URL_IMAGE, "250x250_" and the name. The default name uses the bundled
            // profile_pic drawable.
            if (!networkUsersList.get(position).getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", networkUsersList.get(position).getProfilePic());
                ImageLoader.getInstance().displayImage(imgURL, viewHolder.network_user_profile_pic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile_pic, viewHolder.network_user_profile_pic);
            }
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat or profile with no result sent back and without first checking
                // the connection.
                Utilities.openChatOrUserProfile(context, toeController, layerClient, networkUsersList.get(position).getUserName());
                Log.d(TAG, "check relation with  " + networkUsersList.get(position).getUserName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (networkUsersList == null) ? 0 : networkUsersList.size();
    }

    public static class NetworkUserViewHolder extends RecyclerView.ViewHolder {

        TextView network_user_userName;
        ImageView network_user_profile_pic;
        LinearLayout layout;

        public NetworkUserViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            network_user_userName = (TextView) itemLayoutView.findViewById(R.id.network_user_username);
            network_user_profile_pic = (ImageView) itemLayoutView.findViewById(R.id.network_user_profilePic);
            layout = (LinearLayout) itemLayoutView.findViewById(R.id.network_user_layout);
        }
    }

}
