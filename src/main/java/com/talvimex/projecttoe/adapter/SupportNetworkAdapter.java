/*
 * Renders a list that mixes ready-made Views, returned unchanged, with Network models, each of
 * which gets a freshly inflated row showing name, user count, rating, review count and private,
 * helper and premium badges. The row's action button depends on state: it is hidden when the
 * network is blocked, opens the group wall when the network type is "0", shows a pending icon
 * while a join request waits, and otherwise joins through the controller. A successful join either
 * marks the request pending or moves the item to index 2 and turns it into a member row. Tapping a
 * row opens the group profile for a result delivered to the owning fragment.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabGroups;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import java.util.List;

/**
 * Items are typed as Object because the list mixes Views and Network models; getView casts every
 * non-View item to Network, so any other type would fail with a ClassCastException.
 */
public class SupportNetworkAdapter extends ArrayAdapter<Object> {
    private static final String TAG = SupportNetworkAdapter.class.getName();
    Context context;
    IToeController toeController;
    /**
     * Read once from global state at construction; join requests use this user's name and access
     * token.
     */
    ToeUser currentUser;
    FragmentTabGroups fragmentTabGroups;

    public static final String DEFAULT_REVIEWS_NO = "0";

    public SupportNetworkAdapter(Context context, List<Object> objects, IToeController toeController, FragmentTabGroups fragmentTabGroups) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, objects);

        this.context = context;
        this.toeController = toeController;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
        this.fragmentTabGroups = fragmentTabGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position: " + position);
        Object o = getItem(position);
        View viewToReturn = null;
        // View items come back as they are, and convertView is never reused, so each Network row
        // is inflated anew on every call.
        if (o instanceof View) {
            viewToReturn = (View) o;
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_network_layout, parent, false);
            final Network network = (Network) o;
            final TextView networkName = (TextView) view.findViewById(R.id.network_name);
            networkName.setText(network.getName());

            final TextView numUsers = (TextView) view.findViewById(R.id.num_users);
            numUsers.setText(network.getNumUsers());

            final LinearLayout networkItemLl = (LinearLayout) view.findViewById(R.id.network_item_ll);
            final ImageView lock = (ImageView) view.findViewById(R.id.lock);
            final ImageView helper = (ImageView) view.findViewById(R.id.helper);
            final ImageView premium = (ImageView) view.findViewById(R.id.premium);
            final ImageButton wallButton = (ImageButton) view.findViewById(R.id.group_wall_bttn);


            //initialize review rating bar and textView
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBarItem);
            Utilities.setRatingBarColor(ratingBar,context);
            ratingBar.setRating(network.getAvgRating());


            TextView reviewNo = (TextView) view.findViewById(R.id.number_of_reviews_txt_item);
            //set the reviews no
            if(network.getNoOfReviews() > 0){
                reviewNo.setText("("+network.getNoOfReviews()+")");
            }else{
                reviewNo.setText("(0)");
            }
            if (network.getIsPrivate()) {
                lock.setVisibility(View.VISIBLE);
                Log.d(TAG, network.getName() + "IS PRIVATE");
            }else{
                lock.setVisibility(View.GONE);
                Log.d(TAG, network.getName() + "IS NOT PRIVATE");
            }

            if(network.isHelper()) {
                helper.setVisibility(View.VISIBLE);
                Log.d(TAG, network.getName() + "IS Helper");
            } else {
                helper.setVisibility(View.GONE);
                Log.d(TAG, network.getName() + "IS NOT Helper");
            }

            // Premium rows are tinted; the non-premium branch leaves the layout's default
            // background, which is enough only because every row is newly inflated.
            if(network.isPremium()){
                premium.setVisibility(View.VISIBLE);
                networkItemLl.setBackgroundColor(ContextCompat.getColor(context,R.color.light_purple));
                Log.d(TAG, network.getName() + "IS Premium");
            }else {
                premium.setVisibility(View.GONE);
                Log.d(TAG, network.getName() + "IS NOT Premium");
            }

            // A blocked network gets no action button and no listener at all.
            if(network.getIsBlocked()){
                wallButton.setVisibility(View.GONE);
            }else {
                // The join path below sets the type from Utilities.convertToString(0), so a joined
                // network can take this branch when its row is next rendered.
                if (network.getNetworkType().equals("0")) {
                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent iGroupWall = new Intent(fragmentTabGroups.getActivity(), ActivityGroupWall.class);
                            iGroupWall.putExtra("selected_network", network);
                            // The educate-with-helper extra is sent at most once per Network
                            // object, because the flag set on the next line makes later clicks
                            // skip it.
                            if(network.isHelper() && !network.getIsAdmin() && network.getNetworkType().equals("0") && !network.isEducatedWithHelper()) {
                                iGroupWall.putExtra("display_educated_with_helper", true);
                                network.setIsEducatedWithHelper(true);
                            }
                            fragmentTabGroups.startActivity(iGroupWall);
                        }
                    });
                } else if (network.getIsPending()) { //join request is still pending
                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setBackgroundResource(R.drawable.pending);
                } else {
                    wallButton.setVisibility(View.VISIBLE);
                    wallButton.setBackgroundResource(R.drawable.add_group);
                    wallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline the tap is ignored silently, with no message shown.
                            if (toeController.isConnectedToInternet(context)) {
                                final Object finalO = o;
                                // The continuation runs only if the join task succeeds, and it
                                // runs on the UI thread so it can touch views and the adapter; a
                                // failed join leaves the row as it was.
                                toeController.joinNetwork(currentUser.getUserName(), currentUser.getAccessToken(), network.getNetworkId()).onSuccess(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) throws Exception {

                                        // A private network joined by a non-admin needs approval,
                                        // so the button switches to pending and its listener
                                        // becomes a no-op so repeated taps send no further
                                        // requests.
                                        if (network.getIsPrivate() && !network.getIsAdmin()) {
                                            Toast.makeText(context, R.string.str_pending_request_sent, Toast.LENGTH_LONG).show();
                                            wallButton.setBackgroundResource(R.drawable.pending);
                                            network.setIsPending(true);
                                            wallButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // do nothing..
                                                }
                                            });
                                        } else {
                                            Toast.makeText(context, R.string.str_join_group_successful, Toast.LENGTH_LONG).show();
                                            // Removing and then inserting at index 2 moves the
                                            // joined network to the third position. For example,
                                            // with 5 items and this one at index 4, the list
                                            // shrinks to 4 and the item goes back in at index 2.
                                            // The insert needs at least 2 items left after the
                                            // removal.
                                            remove(finalO);
                                            insert(finalO, 2);
                                            notifyDataSetChanged();
                                            wallButton.setBackgroundResource(R.drawable.group_wall);
                                            // This marks the network as joined on the model, so
                                            // the member branch is chosen when the row is rebuilt.
                                            network.setNetworkType(Utilities.convertToString(0));
                                            Utilities.handleNumNetworkUsers(network);

                                        }

                                        // Both outcomes record the join with the fragment and post
                                        // a RefreshNewsFeed event on the controller's bus.
                                        fragmentTabGroups.trackJoinGroup();
                                        toeController.getBus().post(new ToeEvent<Void>(EventType.RefreshNewsFeed, null, null));

                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        }
                    });
                }
            }
            // Row taps need connectivity, pass only the network id, and return to the fragment
            // under GROUPS_REQUEST_CODE.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toeController.isConnectedToInternet(context)) {
                        Intent iNetworkProfile = new Intent(fragmentTabGroups.getActivity(), ActivityCreateGroupProfile.class);
                        iNetworkProfile.putExtra("Current_Network_Id", network.getNetworkId());
                        fragmentTabGroups.startActivityForResult(iNetworkProfile, FragmentTabGroups.GROUPS_REQUEST_CODE);
                    }

                }
            });
            viewToReturn = view;
        }
        return viewToReturn;
    }
}
