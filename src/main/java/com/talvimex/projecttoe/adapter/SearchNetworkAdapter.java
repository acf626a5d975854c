/*
 * Shows Network search results in one of two modes fixed at construction. In selection mode, each
 * row shows a checkmark image driven by the network's selected flag. In action mode, each row gets
 * the same blocked, joined, pending and join button, and the same row tap to the group profile, as
 * the profile-owner list. A Filter matches names or comma-separated keywords by prefix, always
 * searching a snapshot taken at construction, and writes the matches back into the list getView
 * reads. Join results are applied on the UI thread to the Network object and to the button and
 * count label captured when the row was bound.
 */
package com.talvimex.projecttoe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.activity.ActivityJoinGroup;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import java.util.ArrayList;

public class SearchNetworkAdapter extends ArrayAdapter<Network>{
    private final String TAG = SearchNetworkAdapter.class.getName();
    /**
     * The backing list shared with ArrayAdapter; the filter's clear and add calls change it
     * directly.
     */
    private ArrayList<Network> items;
    /**
     * A snapshot of the starting items, so each filter pass searches the full set rather than the
     * last result.
     */
    private ArrayList<Network> itemsAll;
    /**
     * Reused on every filter pass: it is cleared first, then handed out as the result values.
     */
    private ArrayList<Network> suggestions;
    private int viewResourceId;
    /**
     * When true, rows show only the selection checkmark and get neither the action button nor a
     * row click listener.
     */
    private boolean withCheckBox;
    IToeController toeController;
    Context context;
    ToeUser currentUser;

    public SearchNetworkAdapter(Context context, int viewResourceId, ArrayList<Network> items,
                                boolean withCheckBox, IToeController toeController) {
        super(context, viewResourceId, items);
        this.items = items;
        // ArrayList.clone copies only the list, so both lists share the same Network objects, and
        // flags set after a join show in filtered results too.
        itemsAll = (ArrayList<Network>) items.clone();
        this.suggestions = new ArrayList<Network>();
        this.viewResourceId = viewResourceId;
        this.withCheckBox = withCheckBox;
        this.toeController = toeController;
        this.context = context;
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // A null entry leaves the recycled view exactly as it was last bound.
        final Network network=items.get(position);
        if (network != null) {
            TextView NetworkNameLabel = (TextView) v.findViewById(R.id.network_search_name);
            if (NetworkNameLabel != null) {

                NetworkNameLabel.setText(network.getName());
            }
            final TextView NetworNumLabel = (TextView) v.findViewById(R.id.num_search_users);
            if (NetworNumLabel != null) {

                NetworNumLabel.setText(network.getNumUsers());

            }

            ImageView lock = (ImageView) v.findViewById(R.id.lock);
            ImageView helper = (ImageView) v.findViewById(R.id.helper);
            ImageView premium = (ImageView) v.findViewById(R.id.premium);
            if(network.getIsPrivate()){
                lock.setVisibility(View.VISIBLE);
                Log.d(TAG, network.getName() + "IS PRIVATE");
            } else {
                //is not visible
                lock.setVisibility(View.INVISIBLE);
                Log.d(TAG, network.getName() + "IS NOT PRIVATE");
            }
            if(network.isHelper()){
                helper.setVisibility(View.VISIBLE);
                Log.d(TAG, network.getName() + "IS Helper");
            } else {
                //is not visible
                helper.setVisibility(View.INVISIBLE);
                Log.d(TAG, network.getName() + "IS NOT Helper");
            }

            if(network.isPremium()){
                premium.setVisibility(View.VISIBLE);
                Log.d(TAG, network.getName() + "IS Premium");
            } else {
                //is not visible
                premium.setVisibility(View.INVISIBLE);
                Log.d(TAG, network.getName() + "IS NOT Premium");
            }
            if (withCheckBox) {
                final ImageView GroupCheckbox = (ImageView) v.findViewById(R.id.network_checkbox);

                if (!network.isSelected()) {

                    // A transparent image keeps the checkbox area blank but in place for
                    // unselected networks.
                    GroupCheckbox.setImageResource(android.R.color.transparent);

                }
                else{

                    GroupCheckbox.setImageResource(R.drawable.updates_pressed);

                }
            }
            else {

                final ImageView wallButton = (ImageView) v.findViewById(R.id.group_wall_button);
                // Blocked is checked before joined and pending, so a blocked network always hides
                // the button.
                if(network.getIsBlocked()){
                    wallButton.setVisibility(View.GONE);
                }
                else if (network.isJoined()) {

                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setImageResource(R.drawable.group_wall);

                    wallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGroupWall(network);
                        }
                    });
                }

              else if(network.getIsPending()){
                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setImageResource(R.drawable.pending);
                    // Cleared so a recycled button keeps no join or wall listener from another
                    // row.
                    wallButton.setOnClickListener(null);
                }
                else {

                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setImageResource(R.drawable.add_group);

                    wallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check internet connection to join network
                            if (toeController.isConnectedToInternet(getContext())) {
                                // The continuation runs only when the join task succeeds, and on
                                // the main thread, so the view updates below are allowed; a failed
                                // join changes nothing.
                                toeController.joinNetwork(currentUser.getUserName(), currentUser.getAccessToken(),
                                        network.getNetworkId()).onSuccess(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) throws Exception {
                                        // A non-admin joining a private network gets a pending
                                        // request; admins and public networks count as joined at
                                        // once.
                                        if (network.getIsPrivate() && !network.getIsAdmin()) {
                                            Log.d(TAG, "Network is Private. Display Pending request sent toast.");
                                            Toast.makeText(context, R.string.str_pending_request_sent, Toast.LENGTH_LONG).show();
                                            // Updates the button captured at bind time, whichever
                                            // network that row shows now.
                                            wallButton.setImageResource(R.drawable.pending);
                                            network.setIsPending(true);
                                            wallButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //Do nothing
                                                }
                                            });
                                        } else {
                                            Log.d(TAG, "Network is NOT Private. Display Join successful toast. Refresh.");
                                            Toast.makeText(context, R.string.str_join_group_successful, Toast.LENGTH_LONG).show();
                                            wallButton.setImageResource(R.drawable.group_wall);
                                            // Marking the network joined lets the next bind show
                                            // the wall button from the model, not just from this
                                            // click.
                                            network.setIsJoined(true);

                                            Utilities.handleNumNetworkUsers(network);
                                            // Set after Utilities.handleNumNetworkUsers, so the
                                            // label shows whatever count that call leaves on the
                                            // network.
                                            if (NetworNumLabel != null) {

                                                NetworNumLabel.setText(network.getNumUsers());

                                            }
                                            wallButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startGroupWall(network);

                                                }
                                            });
                                        }
                                        // Tracking runs only when the adapter is hosted by
                                        // ActivityJoinGroup; other hosts skip it.
                                        if(context instanceof ActivityJoinGroup){

                                           ((ActivityJoinGroup) context).trackJoinGroup();
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);

                            }
                        }
                    });
                }
                // set On click listener on each grid view.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toeController.isConnectedToInternet(context)) {

                            Intent groupProfile = new Intent(context, ActivityCreateGroupProfile.class);
                            groupProfile.putExtra("Current_Network_Id", network.getNetworkId());
                            ((Activity) context).startActivityForResult(groupProfile, 88);

                        }
                    }
                });
            }


        }
        return v;
    }
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Network) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if(constraint != null) {
                suggestions.clear();
                for (Network network : itemsAll) {

                    // Matches on a name prefix, a keyword prefix, or a name prefix with
                    // underscores read as spaces; for example, "my gr" misses "My_Group" as
                    // "my_group" but matches it as "my group".
                    if (network.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())|| checkKeywords(network, constraint)
                            || network.getName().toLowerCase().replace("_"," ").startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(network);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            else {
                // A null constraint yields an empty result with count 0, which publishResults
                // ignores.
                filterResults = new FilterResults();
                }
            return filterResults;
        }
        // Splits the comma-separated keywords and returns true on the first keyword that starts
        // with the constraint, ignoring case; for example, keywords "yoga,run" with "ru" match on
        // "run". Null keywords give false.
        public boolean checkKeywords(Network network, CharSequence constraint ) {
            boolean checkKeyWord = false;
            if (network.getKeywords()!= null) {

                String[] networkKeywords = network.getKeywords().split(",");
                for (int i = 0; i < networkKeywords.length; i++) {
                    String keyWord = networkKeywords[i];
                    if (keyWord.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        return true;
                    }
                }
            }
            return checkKeyWord;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<Network> filteredList = (ArrayList<Network>) results.values;
            // Zero matches leave the list showing its previous contents; only a non-empty result
            // replaces it.
            if(results != null && results.count > 0) {
                // clear() empties items, which is the adapter's own list, and the loop refills it
                // from suggestions before one notifyDataSetChanged call redraws.
                clear();
                for (int i = 0; i < filteredList.size(); i++) {
                    add(filteredList.get(i));
                }
                notifyDataSetChanged();
            }
        }
    };
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Does nothing when offline; otherwise the Network goes in the "selected_network" extra to the
     * wall screen.
     */
    private void startGroupWall(Network network) {
        //check internet connection to open the group wall
        if (toeController.isConnectedToInternet(getContext())) {


            Intent iGroupWall = new Intent(getContext(), ActivityGroupWall.class);
            iGroupWall.putExtra("selected_network", network);
            context.startActivity(iGroupWall);
        }

    }
}
