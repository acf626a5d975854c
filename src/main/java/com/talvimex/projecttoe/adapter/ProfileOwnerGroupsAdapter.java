/*
 * Binds each Network in a list to a row that shows its name, member count, average rating, review
 * count and private, helper and premium badges, plus one action button. The button's image and
 * click behaviour follow the network's state: hidden when blocked, open the group wall when
 * joined, a pending marker when pending, otherwise a join request sent through the controller. A
 * successful join is applied on the UI thread to the Network object, and also to the row's views
 * if the row still shows that network. Tapping the whole row opens the group profile screen for a
 * result.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerSupportGroups;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.fragment.FragmentTabGroups;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import java.util.ArrayList;

public class ProfileOwnerGroupsAdapter extends ArrayAdapter<Network>{
    private final String TAG = ProfileOwnerGroupsAdapter.class.getName();
    public static final String DEFAULT_REVIEWS_NO = "0";
    /**
     * The same list handed to ArrayAdapter, so getView reads rows from it by position.
     */
    private ArrayList<Network> items;
    IToeController toeController;
    private int viewResourceId;
    Context context;
    /**
     * Read once at construction and used as the sender of every join request made from this
     * adapter.
     */
    ToeUser currentUser;

    public ProfileOwnerGroupsAdapter(Context context, int viewResourceId, ArrayList<Network> items, IToeController toeController) {
        super(context, viewResourceId, items);
        // The size call needs items to be non-null; a null list fails here, before anything is
        // stored.
        Log.d(TAG, String.valueOf(items.size()));
        this.items = items;
        this.viewResourceId = viewResourceId;
        this.toeController = toeController;
        this.context = context;
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView");
        View v = convertView;
        // A recycled row is reused as is, so every widget state set below must be set on every
        // bind, or the row keeps values from the network it showed before.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // A null entry skips all binding and returns the recycled view unchanged, still carrying
        // the content and listeners it last had.
        final Network network=items.get(position);
        if (network != null) {
            TextView networkNameLabel = (TextView) v.findViewById(R.id.network_name);
            if (networkNameLabel != null) {
                networkNameLabel.setText(network.getName());
            }

            final TextView networkNumLabel = (TextView) v.findViewById(R.id.num_users);
            if (networkNumLabel != null) {

                networkNumLabel.setText(network.getNumUsers());

            }
            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBarItem);
            Utilities.setRatingBarColor(ratingBar, context);
            ratingBar.setRating(network.getAvgRating());

            TextView reviewNo = (TextView) v.findViewById(R.id.number_of_reviews_txt_item);
            // Any count of zero or below shows "(0)"; for example, 12 reviews show "(12)".
            if (network.getNoOfReviews() > 0) {
                reviewNo.setText("(" + network.getNoOfReviews() + ")");
            } else {
                reviewNo.setText("(0)");
            }
            ImageView lock = (ImageView) v.findViewById(R.id.lock);
            ImageView helper = (ImageView) v.findViewById(R.id.helper);
            ImageView premium = (ImageView) v.findViewById(R.id.premium);
            // INVISIBLE rather than GONE keeps each badge's space, so the other badges do not
            // shift between rows.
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


            final ImageView wallButton = (ImageView) v.findViewById(R.id.group_wall_btn);
            // The tag records which network this button was last bound to, so the join callback
            // can tell whether the row has since been recycled for another network.
            wallButton.setTag(network);
           // The order matters: blocked is checked first, so a blocked network stays hidden even
           // when it is also joined or pending.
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
                // The listener is cleared because a recycled button may still hold a join or wall
                // listener from another row.
                wallButton.setOnClickListener(null);
            }
            else {
                //If user is not joined in network then set join group images
                wallButton.setVisibility(View.VISIBLE);
                wallButton.setImageResource(R.drawable.add_group);

                wallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check internet connection to join network
                        if (toeController.isConnectedToInternet(getContext())) {
                            // With Bolts onSuccess the continuation runs only if the join task
                            // succeeds, and UI_THREAD_EXECUTOR runs it on the main thread so it
                            // may touch views; a failed join shows nothing and changes no state.
                            toeController.joinNetwork(currentUser.getUserName(), currentUser.getAccessToken(),
                                    network.getNetworkId()).onSuccess(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    // A private network joined by a non-admin becomes pending
                                    // until approved; an admin, or any public network, is treated
                                    // as joined at once.
                                    if (network.getIsPrivate() && !network.getIsAdmin()) {
                                        Log.d(TAG, "Network is Private. Display Pending request sent toast.");
                                        Toast.makeText(context, R.string.str_pending_request_sent, Toast.LENGTH_LONG).show();
                                        network.setIsPending(true);
                                        // If the button now belongs to another network, only the
                                        // Network object is updated; the new row picks up the
                                        // pending state on its next bind.
                                        if (wallButton.getTag() == network) {
                                       wallButton.setImageResource(R.drawable.pending);
                                        wallButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //Do nothing
                                            }
                                        });
                                        }
                                    } else {
                                        Log.d(TAG, "Network is NOT Private. Display Join successful toast. Refresh.");
                                        Toast.makeText(context, R.string.str_join_group_successful, Toast.LENGTH_LONG).show();
                                        // Computed once so the image, the count label and the
                                        // listener are either all updated or all left alone.
                                        boolean sameRow = wallButton.getTag() == network;
                                        if (sameRow) {
                                        wallButton.setImageResource(R.drawable.group_wall);
                                        }

                                        // Set whether or not the row still shows this network, so
                                        // the next getView draws the wall button.
                                        network.setIsJoined(true);

                                        Utilities.handleNumNetworkUsers(network);
                                        // The label is set after Utilities.handleNumNetworkUsers,
                                        // so it shows whatever count that call leaves on the
                                        // network.
                                        if (sameRow && networkNumLabel != null) {

                                            networkNumLabel.setText(network.getNumUsers());

                                        }
                                        if (sameRow) {
                                        wallButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startGroupWall(network);

                                            }
                                        });
                                        }
                                    }
                                    ((ActivityProfileOwnerSupportGroups)context).trackJoinGroup();
                                    // Raised after every successful join, whether it ended pending
                                    // or joined. The cast on the line above needs the context to
                                    // be an ActivityProfileOwnerSupportGroups.
                                    FragmentTabGroups.refreshRequests = true;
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
                    // Needs an Activity context for startActivityForResult; request code 88 comes
                    // back to that activity's onActivityResult.
                    if (toeController.isConnectedToInternet(context)) {

                        Intent groupProfile = new Intent(context, ActivityCreateGroupProfile.class);
                        groupProfile.putExtra("Current_Network_Id", network.getNetworkId());
                        ((Activity) context).startActivityForResult(groupProfile, 88);

                    }
                }
            });
        }
        return v;
    }
    /**
     * Does nothing when offline; otherwise the Network itself travels in the "selected_network"
     * extra to the wall screen.
     */
    private void startGroupWall(Network network){
        //check internet connection to open the group wall
        if (toeController.isConnectedToInternet(getContext())) {


            Intent iGroupWall = new Intent(getContext(), ActivityGroupWall.class);
            iGroupWall.putExtra("selected_network", network);
            context.startActivity(iGroupWall);
        }

    }
}
