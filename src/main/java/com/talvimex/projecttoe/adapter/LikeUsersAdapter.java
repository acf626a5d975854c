/*
 * Lists the users who liked an item, each row showing name, profile picture and a quick-add
 * button, inside ActivityLikesUsersDetails. The constructor captures the controller, the chat
 * client and the logged-in user, and setLikeUsersList supplies the data. Each bound row sets up
 * its quick-add button through Utilities. Tapping a row opens the user's chat or profile and
 * passes the activity so it can receive a result.
 */
package com.talvimex.projecttoe.adapter;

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
import com.talvimex.projecttoe.activity.ActivityLikesUsersDetails;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LikeUsersAdapter extends RecyclerView.Adapter<LikeUsersAdapter.LikeUserViewHolder> {

    private static final String TAG = LikeUsersAdapter.class.getName();
    public IToeController toeController;
    public LayerClient layerClient;
    public ActivityLikesUsersDetails activityLikesUsersDetails;
    ToeUser currentUser;
    private List<NetworkUser> likeUsersList;
    private Context context;

    public LikeUsersAdapter(IToeController toeController, Context context, LayerClient layerclient) {
        this.toeController = toeController;
        this.context = context;
        this.layerClient = layerclient;
        // The context must be an ActivityLikesUsersDetails; any other context makes this cast
        // throw ClassCastException.
        this.activityLikesUsersDetails = (ActivityLikesUsersDetails) context;
        // The logged-in user's name and access token are later passed to the quick-add handling
        // for every row.
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    public void setLikeUsersList(List<NetworkUser> likeUsersList) {
        // Stores the list as given without refreshing the view; the caller must notify the
        // adapter.
        this.likeUsersList = likeUsersList;
    }

    @Override
    public LikeUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_like_users_layout, null);

        LikeUserViewHolder viewHolder = new LikeUserViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LikeUserViewHolder viewHolder, final int position) {
        if ((likeUsersList != null) && (likeUsersList.size() > 0)) {
            viewHolder.like_user_userName.setText(likeUsersList.get(position).getUserName());
            Log.d(TAG, "ProfilePicURL: >>  " + likeUsersList.get(position).getProfilePic());
            // Any picture name other than the default loads the server copy; for example, "p.png"
            // becomes SERVER_URL_IMAGE + "250x250_p.png". The default name falls back to the
            // bundled profile_pic drawable.
            if (!likeUsersList.get(position).getProfilePic().equalsIgnoreCase(context.getString(R.string
                    .default_profile_pic_name))) {
                String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_",
                        likeUsersList.get(position).getProfilePic());
                ImageLoader.getInstance().displayImage(imgURL, viewHolder.like_user_profile_pic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile_pic, viewHolder
                        .like_user_profile_pic);
            }

            NetworkUser networkUser = likeUsersList.get(position);
            // Utilities sets the quick-add button's state and action for this user, acting as the
            // logged-in user.
            Utilities.handleQuickAddUserButton(context, toeController, currentUser.getUserName(), currentUser.getAccessToken(),
                    networkUser, viewHolder.quickAddUserBttn);
        }

        // When clicked, the listener looks the user up again in the list by the position it was
        // bound with.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WithResult variant hands the activity over so the opened screen can report
                // back to it.
                Utilities.openChatOrUserProfileWithResult(context, toeController, layerClient, likeUsersList.get
                        (position).getUserName(), activityLikesUsersDetails);
                Log.d(TAG, "check relation with  " + likeUsersList.get(position).getUserName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (likeUsersList == null) ? 0 : likeUsersList.size();
    }

    public static class LikeUserViewHolder extends RecyclerView.ViewHolder {

        TextView like_user_userName;
        ImageView like_user_profile_pic;
        LinearLayout layout;
        ImageButton quickAddUserBttn;

        public LikeUserViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            like_user_userName = (TextView) itemLayoutView.findViewById(R.id.network_user_username);
            like_user_profile_pic = (ImageView) itemLayoutView.findViewById(R.id.network_user_profilePic);
            layout = (LinearLayout) itemLayoutView.findViewById(R.id.network_user_layout);
            quickAddUserBttn = (ImageButton) itemLayoutView.findViewById(R.id.quick_add_user_bttn);
        }
    }

}
