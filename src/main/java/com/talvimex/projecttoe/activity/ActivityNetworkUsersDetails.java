/*
 * Shows the members of one network as a paged list. onCreate reads the user, network and network
 * id, wires the RecyclerView to a NetworkUsersAdapter, and requests the first page. Scrolling near
 * the end starts loadMore, which uses lastId and offset from the previous page. Each response runs
 * on the UI thread and moves lastId and offset forward before the adapter is refreshed. A
 * successful friend request shows a toast and is tracked in Mixpanel. Returning from a friend
 * profile with RESULT_OK reloads the list.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.NetworkUsersAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityNetworkUsersDetails extends ActivityBase {
    private static final String TAG = ActivityNetworkUsersDetails.class.getName();
    public static final int FRIENDSHIP_RELATION_CODE = 22;
    protected ToeUser currentUser;
    protected Network currentNetwork;
    /**
     * Intent extra keys read by getCurrentNetwork and getCurrentNetworkId; the launching screen
     * must use the same strings.
     */
    public static final String CURRENT_NETWORK = "Current_Network";

    public static final String CURRENT_NETWORK_ID = "Current_Network_Id";
    protected String currentNetworkid;
    @BindView(R.id.list_group_members)
    RecyclerView listGroupMembers;
    @BindView(R.id.users_progressBar)
    ProgressBar progressBar;
    NetworkUsersAdapter networkUsersAdapter;

    private MixpanelAPI mixpanel;

    /**
     * The paging state below belongs to each instance of this screen; onCreate
     * resets it before the first request.
     */
    private static final String DEFAULT_NetWorkUser_ID = "-1";
    private static final int DEFAULT_OFFSET = 0;
    /**
     * Kept as a string because it is sent as the page size. It is also parsed to advance offset by
     * 10 for each non-empty page, whatever the real page size.
     */
    private static final String LIMIT = "10";
    private String firstId;
    /**
     * Cursor for the next page: the id of the last user received, starting at "-1".
     */
    private String lastId;
    private List<NetworkUser> networkUsers;
    /**
     * Grows by LIMIT for each non-empty page: 0, then 10 after the first page, then 20 after one
     * loadMore.
     */
    private int offset;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Blocks a second loadMore while one is in flight; only the loadMore paths clear it.
     */
    private boolean isLoading = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_users_details);
        ButterKnife.bind(this);
        // These fields must be set before getNetworkUsers runs at the end of onCreate, because its
        // request and callback read them.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        currentNetwork = getCurrentNetwork();
        currentNetworkid = getCurrentNetworkId();
        firstId = DEFAULT_NetWorkUser_ID;
        lastId = DEFAULT_NetWorkUser_ID;
        networkUsers = new ArrayList<>();
        offset = DEFAULT_OFFSET;

        mLinearLayoutManager = new LinearLayoutManager(this);
        listGroupMembers.setLayoutManager(mLinearLayoutManager);
        // The intent must carry CURRENT_NETWORK: getCurrentNetwork returns null without it, and
        // getIsAdmin is called on the result here.
        networkUsersAdapter = new NetworkUsersAdapter(toeController, this, layerClient, currentNetwork.getIsAdmin());
        listGroupMembers.setAdapter(networkUsersAdapter);
        listGroupMembers.setItemAnimator(new DefaultItemAnimator());
        listGroupMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "isLoading =" + isLoading + "mAdapter.getItemCount()=" + networkUsersAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());
                // Prefetches four rows before the end. With 10 rows (positions 0–9) it fires once
                // position 6 is fully visible. With an empty list the threshold is -4, so a scroll
                // event can also fire it.
                if (!isLoading && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= networkUsersAdapter.getItemCount() - 4) {
                    progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    loadMore();
                }
            }
        });
        // The first page always starts from offset 0 and id "-1".
        getNetworkUsers();
        mixpanel=MixpanelAPI.getInstance(getApplication(),"YOUR_MIXPANEL_TOKEN");


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_network_users_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when the extra is absent, and that null is then sent as the network id in every
     * request.
     */
    protected String getCurrentNetworkId() {
        if (getIntent().hasExtra(CURRENT_NETWORK_ID)) {
            return (String) getIntent().getExtras().getSerializable(CURRENT_NETWORK_ID);
        }
        return null;
    }

    private void getNetworkUsers() {
        // A logged-in user with no connection gets no request. The next check also skips the
        // request when there is no user, token or user name.
        if (currentUser != null && !toeController.isConnectedToInternet(this)) {
            return;
        }
        if (currentUser != null && currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
            Log.d(TAG, "access_token=" + currentUser.getAccessToken());
            toeController.getNetworkUsersList(currentUser.getUserName(), currentUser.getAccessToken()
                    , currentNetworkid, LIMIT, null
                    , DEFAULT_NetWorkUser_ID, DEFAULT_OFFSET).continueWith(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    // A faulted task is ignored here: the list and the paging fields stay as they
                    // were.
                    if (!task.isFaulted()) {
                        Log.d(TAG, "heeeeeeeeeeere");
                        // Adds the page to the screen's networkUsers list; the displayNetworkUsers
                        // parameter of the same name hides that field.
                        networkUsers.addAll(task.getResult());
                        Log.d(TAG, String.valueOf(networkUsers.size()));
                        displayNetworkUsers(task.getResult());
                    }
                    return null;
                }

            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Handles a first page: lastId and firstId come from the page's ends, and offset grows by
     * LIMIT before the adapter gets the page.
     */
    private void displayNetworkUsers(List<NetworkUser> networkUsers) {
        Log.d(TAG, "hereeee in display");
        if (networkUsers != null && !networkUsers.isEmpty()) {
            Log.d(TAG, "hereeee not null");
            lastId = networkUsers.get(networkUsers.size() - 1).getId();
            firstId = networkUsers.get(0).getId();
            Log.d(TAG, "lastId Get = " + lastId);
            Log.d(TAG, "firstId Get = " + firstId);
            offset += Integer.parseInt(LIMIT);
            Log.d(TAG, "Offset = " + offset);
            // Only the non-empty branch checks for a user; the empty branch always gives the
            // adapter an empty list.
            if (currentUser != null) {
                networkUsersAdapter.setNetworkUsersList(networkUsers, currentNetwork.getIsAdmin());
            }
        } else {
            networkUsersAdapter.setNetworkUsersList(new ArrayList<NetworkUser>(), currentNetwork.getIsAdmin());
        }
        updateAdapter();
    }

    /**
     * Requests the page that follows lastId at the current offset. continueWith runs the
     * continuation whether or not the task failed.
     */
    private void loadMore() {
        if (currentUser != null && !toeController.isConnectedToInternet(this)) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (currentUser != null && currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
            Log.d(TAG, "access_token=" + currentUser.getAccessToken());
            toeController.getNetworkUsersList(currentUser.getUserName(), currentUser.getAccessToken()
                    , currentNetworkid, LIMIT, null
                    , lastId, offset).continueWith(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    if (!task.isFaulted()) {
                        // Runs only on a successful task; displayMoreNetWorkUsers clears isLoading
                        // on every path it takes.
                        displayMoreNetWorkUsers(task.getResult());
                        if (task.getResult().size() == 0)
                            progressBar.setVisibility(View.GONE);
                    } else {
                        // Clearing the flag on failure lets the next scroll try again.
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Reads the serialized Network passed by the caller; returns null when it is absent.
     */
    protected Network getCurrentNetwork() {
        if (getIntent().hasExtra(CURRENT_NETWORK)) {
            return (Network) getIntent().getExtras().getSerializable(CURRENT_NETWORK);
        }
        return null;
    }

    /**
     * An empty or null page, or no user, hides the spinner without moving lastId or offset.
     * Scrolling again then asks for the same page.
     */
    private void displayMoreNetWorkUsers(List<NetworkUser> networkUsers) {
        if (networkUsers != null && currentUser != null && networkUsers.size() > 0) {
            // Moves the cursor forward: after a page whose last id is "57", the next loadMore asks
            // from "57" at offset +10.
            lastId = networkUsers.get(networkUsers.size() - 1).getId();
            Log.d(TAG, "lastNetworkUser LoadMore = " + lastId);
            offset += Integer.parseInt(LIMIT);
            Log.d(TAG, "Offset = " + offset);
            // Appends the page to the adapter's existing rows; the first page goes through
            // setNetworkUsersList instead.
            networkUsersAdapter.appendMoreNetworkUsers(networkUsers, currentNetwork.getIsAdmin());
            updateAdapter();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        isLoading = false;
    }


    /**
     * The adapter refresh and the progress bar change are made on the UI thread.
     */
    private void updateAdapter() {
        // Callers already run on Task.UI_THREAD_EXECUTOR. In that case runOnUiThread runs the
        // Runnable at once rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networkUsersAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Subscribe
    public void onEvent(final ToeEvent busEvent) {

        // The switch has no default, so other event types do nothing. Only SendFriendRequestOK
        // changes what the user sees.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {

                    case GetNetworkUsersOk:
                        Log.d(TAG, "GetNetworkUsers Ok ");
                        break;
                    case GetNetworkUsersError:
                        Log.d(TAG, "GetNetworkUsers Error ");
                        break;
                    case SendFriendRequestOK:
                        Log.d(TAG, "SendFriendRequest Ok ");
                        Toast.makeText(ActivityNetworkUsersDetails.this, R.string.send_friend_request_success_msg
                                , Toast.LENGTH_LONG).show();
                        mixpanel.track("Add friend");
                        break;
                    case SendFriendRequestFailed:
                        Log.d(TAG, "SendFriendRequest Error ");
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // See which child activity is calling us back.
        switch (requestCode) {
            // Only a friend-profile result with RESULT_OK reloads the list. Other request codes
            // are ignored, and super is not called.
            case ActivityViewFriendProfile.OPEN_FRIEND_PROFILE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    refreshUsersList();
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "KEYCODE_BACK");
                // For an admin, back returns RESULT_OK with the launching intent and finishes.
                // Otherwise back is left to super.
                if (currentNetwork.getIsAdmin()) {
                    Intent intent = getIntent();

                    setResult(RESULT_OK, intent);

                    finish();
                }
                break;
        }
        // Runs for every key code, not only back.
        Utilities.setSlidingEnterExit(this);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets only offset. The first-page request ignores offset and lastId, and
     * displayNetworkUsers then sets both again, so offset ends at 10 after a non-empty page.
     */
    void refreshUsersList() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user == null) {
                return;
            }

            offset = DEFAULT_OFFSET;
            getNetworkUsers();
        }
        Log.d(TAG, "refreshReviewsList");
    }

    @Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the screen is torn down.
        mixpanel.flush();
        super.onDestroy();
    }
}
