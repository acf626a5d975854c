/*
 * Lists NetworkUser search results with a username, a profile picture and a quick-add button, and
 * opens a chat or a profile when a row is tapped; both actions are handed to Utilities. Its Filter
 * matches usernames by substring and replaces the adapter's contents with the matches, or empties
 * it when nothing matches. The constructor's list is also the adapter's backing list, so getView,
 * the row click and the filter all read the same list that publishResults clears and refills.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivitySearchUsers;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchUsersAdapter extends ArrayAdapter<NetworkUser> {
    private ArrayList<NetworkUser> allSearchedUsersList;
    public IToeController toeController;
    private Context context;
    private ArrayList<NetworkUser> suggestions;
    ToeUser currentUser;
    private int itemResourceId;
    /**
     * Passed through to Utilities when a row tap opens a chat.
     */
    public LayerClient layerClient;
    public SearchUsersAdapter(Context context, int itemResourceId, ArrayList<NetworkUser> allSearchedUsersList,
                              IToeController toeController, LayerClient layerClient) {
        super(context, itemResourceId, allSearchedUsersList);
        this.toeController = toeController;
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.layerClient = layerClient;
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
        this.allSearchedUsersList = allSearchedUsersList;
        this.suggestions = new ArrayList<NetworkUser>();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(itemResourceId, null);
        }
        TextView networkUserName = (TextView) view.findViewById(R.id.network_user_username);
        ImageButton quickAddUserBtn = (ImageButton) view.findViewById(R.id.quick_add_user_bttn);
        ImageView networkUserProfile = (ImageView) view.findViewById(R.id.network_user_profilePic);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.network_user_layout);

        // With an empty list nothing is bound, but the row click listener below is still set.
        if (allSearchedUsersList != null && allSearchedUsersList.size() > 0) {
            networkUserName.setText(allSearchedUsersList.get(position).getUserName());

            // Pictures other than the default name load from the image server at the 250x250 size;
            // for example, "abc.jpg" becomes ConfigSettings.SERVER_URL_IMAGE followed by
            // "250x250_abc.jpg".
            if (!allSearchedUsersList.get(position).getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {

                String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", allSearchedUsersList.get(position).getProfilePic());
                ImageLoader.getInstance().displayImage(imgURL, networkUserProfile);

            } else {

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_pic_bold, networkUserProfile);
            }
            final NetworkUser networkUser = allSearchedUsersList.get(position);
            // The button's image and click behaviour for following this user are set entirely by
            // Utilities, using the logged-in user read at construction.
            Utilities.handleQuickAddUserButton(context, toeController, currentUser.getUserName(), currentUser.getAccessToken(), networkUser, quickAddUserBtn);
        }

        // The username is read at click time from the current list at this position; the cast
        // needs the hosting context to be an ActivitySearchUsers.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open User Profile or Chat screen based on following user
                Utilities.openChatOrUserProfileWithResult(context, toeController, layerClient, allSearchedUsersList.get(position).getUserName(), ((ActivitySearchUsers) context));
            }

        });
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((NetworkUser) resultValue).getUserName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if (constraint != null) {
                suggestions.clear();
                for (NetworkUser user : allSearchedUsersList) {
                    if (user.getUserName().toLowerCase().contains(constraint.toString().toLowerCase()) || user.getUserName().toLowerCase().replace("_", " ").contains(constraint.toString().toLowerCase())) {
                        suggestions.add(user);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // A null constraint gives count 0, which publishResults treats as no matches and
                // clears the list.
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<NetworkUser> filteredList = (ArrayList<NetworkUser>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filteredList.size(); i++) {
                    add(filteredList.get(i));
                }
                notifyDataSetChanged();
            } else if (results == null || results.count == 0) {
                clear();

                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }


}
