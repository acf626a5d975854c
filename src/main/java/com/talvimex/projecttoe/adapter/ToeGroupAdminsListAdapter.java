/*
 * Shows network members with a button that grants or revokes helper admin status through the
 * controller, and hides that button for the network's main admin. In normal mode a promoted member
 * moves to index 1 and a demoted one to index size-1. In autocomplete mode the order is left
 * alone, and the name filter narrows rows from a copy of the full list taken at construction.
 * Removing your own admin status asks for confirmation first. If the server call then succeeds, it
 * opens the group profile screen and finishes the admin screen.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupAdmins;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public  class ToeGroupAdminsListAdapter extends ArrayAdapter<Object> {
    private static final String TAG = SupportNetworkAdapter.class.getName();
    boolean isAutocomplete=false;
    Context context;
    IToeController toeController;
    ToeUser currentUser;
    ActivityGroupAdmins activityGroupAdmins;
    Network currentNetwork;
    int layoutCount;
    /**
     * List length at construction. It is used as the reinsert index for demoted members and is not
     * changed when items are added or removed.
     */
    int size;
    int FriendRequestsNo;
    public LayerClient layerClient;
    /**
     * Reused across filter passes and cleared at the start of each one.
     */
    private ArrayList<NetworkUser> suggestions;
    /**
     * Full unfiltered member list, filled only in autocomplete mode. The filter matches against it
     * because clear() in publishResults empties the adapter's own list.
     */
    private ArrayList<Object> itemsAll;

    public ToeGroupAdminsListAdapter(Context context, LayerClient layerClient, List<Object> list, IToeController toeController, Network currentNetwork,boolean isAutocomplete) {
        super(context, 0, list);
        this.size=list.size();
        this.context = context;
        this.toeController = toeController;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
        // The context must be an ActivityGroupAdmins or this cast throws; that activity is
        // finished after a self-removal.
        this.activityGroupAdmins =(ActivityGroupAdmins)context;
        this.currentNetwork = currentNetwork;
        layoutCount = 0;
        FriendRequestsNo=0;
        this.layerClient = layerClient;

        suggestions=new ArrayList<NetworkUser>();
        itemsAll=new ArrayList<Object>();
        this.isAutocomplete=isAutocomplete;
        if(isAutocomplete)
            itemsAll.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items may be ready-made Views, which are returned as they are. Every other item is cast
        // to NetworkUser below.
        Object obj = getItem(position);
        if (obj instanceof View) return (View) obj;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call instead of reusing convertView, so the listeners
        // bound below always belong to this row's user.
        View itemView = inflater.inflate(R.layout.item_admin_member_network_layout, parent, false);

        final Button adminHelperBttn=(Button) itemView.findViewById(R.id.admin_helper_bttn);
        final Object adminItem=obj;
        final NetworkUser toeUser=(NetworkUser)obj;
        TextView friendUserName=(TextView)itemView.findViewById(R.id.friend_userName);
        friendUserName.setText(toeUser.getUserName());
        ImageView friendProfPic= (ImageView) itemView.findViewById(R.id.friend_profilePic);
        // The URL is SERVER_URL_IMAGE + "250x250_" + file name, so "pic.jpg" becomes the prefix
        // followed by "250x250_pic.jpg". A null or empty name, or the default picture name, falls
        // back to a bundled drawable.
        if (toeUser.getProfilePic() != null && !toeUser.getProfilePic().isEmpty() && !toeUser.getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
            String imgURL =String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE,"250x250_",toeUser.getProfilePic());
            ImageLoader.getInstance().displayImage(imgURL, friendProfPic);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837694", friendProfPic);
        }
        //the network's main admin cannot be changed, so hide the button for that user
        if(toeUser.getUserName().equalsIgnoreCase(currentNetwork.getAdminUsername())){
            adminHelperBttn.setVisibility(View.GONE);
        }else {
            adminHelperBttn.setVisibility(View.VISIBLE);
        }
        // Tapping the row opens a chat or profile only when online; offline taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toeController.isConnectedToInternet(context)){
                    Utilities.openChatOrUserProfile(context,toeController,layerClient,toeUser.getUserName());
                }
            }
        });

        if(toeUser.getIsAdmin()){
            adminHelperBttn.setText(context.getResources().getString(R.string.remove_helper));
            adminHelperBttn.setTextColor(context.getResources().getColor(R.color.dark_gray2));
            adminHelperBttn.setBackgroundResource(R.drawable.white_button);;
            adminHelperBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(toeController.isConnectedToInternet(context)){
                        // Removing yourself goes through a dialog and leaves the screen. Removing
                        // another member updates the list at once without waiting for the
                        // controller's result.
                        if(toeUser.getUserName().equalsIgnoreCase(currentUser.getUserName())){
                            confirmToremove(toeUser);
                        }else {
                            toeController.removeAdmin(currentNetwork.getNetworkId(), toeUser.getUserName(), currentUser.getUserName(), currentUser.getAccessToken());
                            ((NetworkUser) adminItem).setIsAdmin(false);
                            // With size 5, the demoted member is removed and reinserted at index
                            // 4.
                            if(!isAutocomplete) {
                                remove(adminItem);
                                insert(adminItem, size - 1);
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }else {
            adminHelperBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(toeController.isConnectedToInternet(context)){
                        toeController.addAdmin(currentNetwork.getNetworkId(),toeUser.getUserName(),currentUser.getUserName(),currentUser.getAccessToken());
                        ((NetworkUser)adminItem).setIsAdmin(true);
                        if(!isAutocomplete) {
                            remove(adminItem);
                            // The promoted member is reinserted at index 1, just below whatever
                            // item sits at index 0.
                            insert(adminItem, 1);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return itemView;
    }
    public void confirmToremove(final NetworkUser toeUser){
        // onSuccess runs only if the dialog task completes without error. A true result means the
        // user confirmed.
        CustomAlertDialog.displayConfirmDialog(R.string.remove_helper_header_msg,R.string.remove_helper_msg,context).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if(task.getResult()){
                   goToGroupProfile(toeUser);
                }
                return null;
            }
        });
    }
    private void goToGroupProfile(final NetworkUser toeUser){
        // This path waits for the removal task, and navigation happens only when it did not fault.
        toeController.removeAdmin(currentNetwork.getNetworkId(), toeUser.getUserName(), currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    Intent intent = new Intent(context, ActivityCreateGroupProfile.class);
                    intent.putExtra("Current_Network_Id", currentNetwork.getNetworkId());
                    // NEW_TASK lets the start work from a non-activity context. CLEAR_TOP removes
                    // activities above an existing instance of the target.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // The admin screen is closed because the current user is no longer a helper of
                    // this network.
                    activityGroupAdmins.finish();

                }
                return null;
            }
        });
    }
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Puts the selected member's user name into the autocomplete field.
            return ((NetworkUser) resultValue).getUserName();
        }
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results;
            // A null constraint returns empty results with count 0, which publishResults treats as
            // no match.
            if (constraint != null) {
                suggestions.clear();
                for (Object user : itemsAll) {
                    // Matches case-insensitively on the name, or on the name with underscores
                    // turned into spaces, so "john doe" finds "john_doe".
                    if (((NetworkUser)user).getUserName().toLowerCase().contains(constraint.toString().toLowerCase()) ||( ((NetworkUser)user).getUserName().toLowerCase().replace("_"," ").contains(constraint.toString().toLowerCase() ))) {
                        suggestions.add(((NetworkUser) user));
                    }
                }
                results = new Filter.FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                results = new Filter.FilterResults();
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            ArrayList<NetworkUser> filteredList = (ArrayList<NetworkUser>) results.values;
            if (results != null && results.count > 0) {
                // The adapter's list is cleared and refilled with the matches, one add per match,
                // before a single refresh.
                clear();
                for (int i = 0; i < filteredList.size(); i++) {
                    add(filteredList.get(i));
                }
                notifyDataSetChanged();
            } else if (results == null || results.count == 0) {
                // no matches: show an empty list
                clear();
                notifyDataSetChanged();
            }
        }
    };
    @Override
    public android.widget.Filter getFilter() {
        return nameFilter;
    }

}
