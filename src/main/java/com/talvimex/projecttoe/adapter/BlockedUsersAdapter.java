/*
 * Backs a list of network members who can be blocked or unblocked, or, in autocomplete mode, a
 * name-search dropdown over the same members. The item list mixes ready-made View objects, which
 * are shown as they are, with NetworkUser entries that each get an inflated row with a block or
 * unblock button. Pressing that button calls the controller and flips the user's blocked flag. In
 * the plain list it also moves the entry so blocked users sit from index 1 and unblocked ones near
 * the end. In autocomplete mode, nameFilter matches against itemsAll and replaces the shown items
 * with the matches.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBlockedUsers;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BlockedUsersAdapter extends ArrayAdapter<Object> {

    private static final String TAG = BlockedUsersAdapter.class.getName();
    int FriendRequestsNo;
    Context context;
    int layoutCount;
    Network currentNetwork;
    IToeController toeController;
    ActivityBlockedUsers activityBlockedUsers;
    ToeUser currentUser;
    int size;
    public LayerClient layerClient;
    /**
     * Reused buffer for filter matches; performFiltering clears and refills it on each non-null
     * query.
     */
    private ArrayList<NetworkUser> suggestions;
    /**
     * Snapshot of the starting items that the filter searches. It is filled only in autocomplete
     * mode and is not changed by later block, unblock or filtering.
     */
    private ArrayList<Object> itemsAll;
    boolean isAutocomplete = false;

    public BlockedUsersAdapter(Context context, LayerClient layerclient, List<Object> objects, final IToeController toeController, Network currentNetwork, boolean isAutocomplete) {
        super(context, 0, objects);
        // Captured once here; later add, remove or insert calls do not update it (only dropping the
        // "No blocked members" line does), and the unblock handler reinserts at size - 1 based on
        // this value.
        size = objects.size();
        this.context = context;
        this.toeController = toeController;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
        // The context must be an ActivityBlockedUsers; any other context makes this cast throw
        // ClassCastException.
        this.activityBlockedUsers = (ActivityBlockedUsers) context;
        this.currentNetwork = currentNetwork;
        this.layoutCount = 0;
        this.FriendRequestsNo = 0;
        this.layerClient = layerclient;

        suggestions = new ArrayList<>();
        itemsAll = new ArrayList<>();
        this.isAutocomplete = isAutocomplete;
        // Copies the starting items so the filter still searches the full set after publishResults
        // has replaced the adapter's own items with a subset.
        if (isAutocomplete)
            itemsAll.addAll(objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object object = getItem(position);
        // Items that are already Views, such as the "No blocked members" TextView, are returned
        // unchanged; every other item is cast to NetworkUser.
        if (object instanceof View) {
            return (View) object;
        } else {
            View row;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on each call and convertView is not used, so the listeners
            // below always belong to this position's user.
            row = layoutInflater.inflate(R.layout.item_admin_member_network_layout, parent, false);

            final Button adminHelperBttn = (Button) row.findViewById(R.id.admin_helper_bttn);

            final NetworkUser toeUser = (NetworkUser) object;
            TextView friendUserName = (TextView) row.findViewById(R.id.friend_userName);
            friendUserName.setText(toeUser.getUserName());
            final ImageView friendProfPic = (ImageView) row.findViewById(R.id.friend_profilePic);

            // The server image is used only for a non-empty picture name other than the default.
            // For example, "abc.jpg" loads SERVER_URL_IMAGE + "250x250_abc.jpg", while null, "" or
            // the default name show the bundled profile_pic drawable.
            if ((toeUser.getProfilePic() != null) && (!toeUser.getProfilePic().isEmpty())
                    && (!toeUser.getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name)))) {
                String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", toeUser.getProfilePic());
                ImageLoader.getInstance().displayImage(imgURL,friendProfPic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://"+R.drawable.profile_pic,friendProfPic);
            }

            // Admins and owners get no button, so they cannot be blocked or unblocked from this
            // list.
            if (toeUser.getIsAdmin() || toeUser.getIsOwner())
                adminHelperBttn.setVisibility(View.GONE);
            else
                adminHelperBttn.setVisibility(View.VISIBLE);

            // Tapping the row opens the member's chat or profile, but only while the device is
            // online.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toeController.isConnectedToInternet(context))
                        Utilities.openChatOrUserProfile(context, toeController, layerClient, toeUser.getUserName());
                }
            });

            // Blocked users get a white button labelled unblock; the others keep the layout's
            // default button style with a block label.
            if (toeUser.getIsBlocked()) {
                adminHelperBttn.setText(context.getResources().getString(R.string.unblock));
                adminHelperBttn.setTextColor(context.getResources().getColor(R.color.dark_gray2));
                adminHelperBttn.setBackgroundResource(R.drawable.white_button);
                final Object userObject = object;
                adminHelperBttn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            // Sends the unblock request for this network with the logged-in user's
                            // name and access token. The local flag is flipped right after the
                            // call returns, without checking any result.
                            toeController.unblockUser(
                                    currentNetwork.getNetworkId(),
                                    toeUser.getUserName(), currentUser.getUserName(), currentUser.getAccessToken());
                            ((NetworkUser) userObject).setIsBlocked(false);
                            // In the plain list the entry moves to index size - 1; with 6 items
                            // given at construction it goes to index 5. In autocomplete mode it
                            // stays in place and only its button changes on redraw.
                            if (!isAutocomplete) {
                                remove(userObject);
                                insert(userObject, size - 1);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                adminHelperBttn.setText(context.getResources().getString(R.string.block));
                final Object userObject = object;
                adminHelperBttn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {
                            toeController.blockUser(
                                    currentNetwork.getNetworkId(),
                                    toeUser.getUserName(), currentUser.getUserName(), currentUser.getAccessToken());
                            ((NetworkUser) userObject).setIsBlocked(true);
                            // In the plain list a newly blocked user moves to index 1, just after
                            // the first item, in place of the "No blocked members" line (the only
                            // TextView item) when it is the first.
                            if (!isAutocomplete) {
                                remove(userObject);
                                if (getItem(1) instanceof TextView) {
                                    remove(getItem(1));
                                    // Keeps size in step with the removed placeholder, so later
                                    // unblock moves land one slot earlier.
                                    size--;
                                }
                                insert(userObject, 1);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            object = row;
        }
        return (View) object;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {


        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the text put into the input when a suggestion is picked: the user's name.
            return ((NetworkUser) resultValue).getUserName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null query returns empty results with count 0, which publishResults turns into an
            // emptied list.
            if (constraint != null) {
                suggestions.clear();
                for (Object people : itemsAll) {
                    // Case-insensitive substring match on the name, also tried with underscores
                    // read as spaces. For example, the query "John D" matches "john_doe" through
                    // the second test.
                    if (((NetworkUser) people).getUserName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || ((NetworkUser) people).getUserName().toLowerCase().replace("_", " ").contains(constraint.toString().toLowerCase())) {
                        suggestions.add(((NetworkUser) people));
                    }
                }
                filterResults = new FilterResults();
                // The suggestions list itself is returned as the result, so the next filtering run
                // clears and reuses the same object.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<NetworkUser> filterList = (ArrayList<NetworkUser>) results.values;
            // Replaces the adapter's items with the matches, adding them one by one, then redraws;
            // with no matches the list is emptied instead. itemsAll is untouched, so a later,
            // wider query can bring entries back.
            if (results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filterList.size(); i++) {
                    add(filterList.get(i));
                }
                notifyDataSetChanged();
            } else if(results == null || results.count == 0) {
                clear();
                notifyDataSetChanged();
            }
        }
    };

}
