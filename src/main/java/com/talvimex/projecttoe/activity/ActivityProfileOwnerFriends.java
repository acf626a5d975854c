/*
 * Shows a paged list of the friends of the user named in the "profile_username" extra, fetched
 * from toeController ten at a time. onCreate reads the logged-in user, wires the RecyclerView and
 * a scroll listener, then loads the first page through getUserFriends. Later pages come from
 * loadMore, which the scroll listener starts near the end of the list. START is the offset shared
 * by both requests: each non-empty page advances it, and getUserFriends resets it to zero.
 * isLoading stops a second loadMore from starting while one is running. Friend-request bus events
 * show a toast, and successful requests are tracked with Mixpanel.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityProfileOwnerFriends extends ActivityBase {

    private static final String TAG = ActivityProfileOwnerFriends.class.getName();
    /**
     * Page size sent with every request; getProfileOwnerFriends takes it as a string.
     */
    private static final String LIMIT = "10";
    private static final  int DEFAULT_OFFSET=0;
    /**
     * Offset of the next page. After a first page of 10 users it is 10, so loadMore asks for
     * entries starting at 10.
     */
    private int START = DEFAULT_OFFSET;
    /**
     * Set true by the scroll listener before loadMore. It is cleared when a page is handled, when
     * the request faults, or when the device is offline.
     */
    private boolean isLoading = false;
    protected ToeUser currentUser;
    String profileOwnerUsername;
    @BindView(R.id.list_group_members) RecyclerView listGroupMembers;
    @BindView(R.id.users_progressBar) ProgressBar progressBar;
    NetworkUsersAdapter userFriendsAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    private MixpanelAPI mixpanel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_users_details);
        // Must follow setContentView so that listGroupMembers and progressBar can be found in the
        // inflated layout.
        ButterKnife.bind(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        profileOwnerUsername = getIntent().getStringExtra("profile_username");
        if(profileOwnerUsername == null || currentUser == null) {
            finish();
        }
        setTitle(profileOwnerUsername);
        START = 0;

        mLinearLayoutManager = new LinearLayoutManager(this);
        listGroupMembers.setLayoutManager(mLinearLayoutManager);

        // toeController and layerClient are not declared here and come from ActivityBase.
        userFriendsAdapter = new NetworkUsersAdapter(toeController, this, layerClient);
        listGroupMembers.setAdapter(userFriendsAdapter);
        listGroupMembers.setItemAnimator(new DefaultItemAnimator());

        listGroupMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d(TAG,"isLoading =" + isLoading + "mAdapter.getItemCount()="+ userFriendsAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());

                // start loading the next page when the end of the list is near
                if(!isLoading && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= userFriendsAdapter.getItemCount() - 3) {
                    // Fires on scroll state changes, not on every scrolled pixel. With 10 items, a
                    // last fully visible position of 7 or more (7 >= 10 - 3) starts a load. With
                    // an empty adapter, -1 >= -3 holds, so any state change triggers one.
                    progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    loadMore();
                }
            }
        });

        // Initial page load. Later pages come only from the scroll listener.
        getUserFriends();

        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");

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
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts again from offset 0 and replaces the adapter's list with the result. Nothing is
     * requested when offline or when the user lacks an access token or user name. A faulted task
     * is ignored.
     */
    private void getUserFriends() {
        Log.d(TAG,"getUserFriends");
        START = DEFAULT_OFFSET;
        if(currentUser != null) {
            if (toeController.isConnectedToInternet(this) && currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
                // Task.UI_THREAD_EXECUTOR runs the continuation on the main thread, so the adapter
                // is changed there.
                toeController.getProfileOwnerFriends(LIMIT, START, currentUser.getUserName(), currentUser.getAccessToken(), profileOwnerUsername).continueWith(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayUserFriends(task.getResult());
                            updateAdapter();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Replaces the whole adapter list rather than appending, and advances START by the page size.
     * A null result shows an empty list and leaves START unchanged. The caller then refreshes the
     * adapter through updateAdapter.
     */
    private void displayUserFriends(List<NetworkUser> userFriends) {
        Log.d(TAG,"displayUserFRiends");
        if(userFriends != null) {
            START += userFriends.size();
            Log.d(TAG,"START = " + START);
            Log.d(TAG,"currentUser = " + currentUser.getUserName());
            if (currentUser != null) {
                userFriendsAdapter.setUserFriendsList(userFriends);
            }
        } else {
            // show empty list
            userFriendsAdapter.setUserFriendsList(new ArrayList<NetworkUser>());
        }
    }

    /**
     * Requests the page at the current START. A successful result goes to displayMoreUserFriends,
     * which clears isLoading. On a fault or when offline, this method clears isLoading and hides
     * the progress bar itself, so scrolling can retry.
     */
    private void loadMore() {
        if (currentUser != null) {
            if (toeController.isConnectedToInternet(this) && currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
                toeController.getProfileOwnerFriends(LIMIT, START, currentUser.getUserName(), currentUser.getAccessToken(), profileOwnerUsername).continueWith(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayMoreUserFriends(task.getResult());
                            // An empty page means no more friends are left to load.
                            if (task.getResult().size() == 0) {
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a non-empty page and advances START, for example from 10 to 20 after 10 more users.
     * A null or empty page leaves START unchanged, so the next scroll asks for the same offset
     * again. isLoading is cleared in both cases.
     */
    private void displayMoreUserFriends(List<NetworkUser> userFriends) {
        Log.d(TAG,"displayMoreUserFriends");
        if(userFriends != null && currentUser != null && userFriends.size() > 0) {
            START += userFriends.size();
            Log.d(TAG,"START = " + START);
            userFriendsAdapter.appendMoreUserFriends(userFriends);
            updateAdapter();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        isLoading = false;
        Log.d(TAG,"isLoading : " + isLoading);
    }

    /**
     * Posts the refresh to the UI thread. Callers here already run there, where runOnUiThread
     * executes at once. The progress bar is hidden only after the list has been notified.
     */
    private void updateAdapter() {
        ActivityProfileOwnerFriends.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userFriendsAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Posting to the UI thread lets the toast be shown whatever thread delivers the event.
        // Only SendFriendRequestOK is tracked, failures are only logged, and other event types are
        // ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case SendFriendRequestOK:
                        Log.d(TAG, "SendFriendRequest Ok ");
                        Toast.makeText(ActivityProfileOwnerFriends.this, R.string.send_friend_request_success_msg, Toast.LENGTH_LONG).show();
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
        Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
        if(requestCode == ActivityViewFriendProfile.OPEN_FRIEND_PROFILE_REQUEST_CODE){
            // we should be sure that the data will be fetched from the server
            if(resultCode == Activity.RESULT_OK){
                // When a friend profile screen returns RESULT_OK, the list is reloaded from offset
                // 0 instead of keeping the pages already shown.
                getUserFriends();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sends any queued Mixpanel events before the activity is torn down.
        mixpanel.flush();
        super.onDestroy();

    }

}
