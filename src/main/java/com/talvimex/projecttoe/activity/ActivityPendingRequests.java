/*
 * Lists pending member requests for one network, ten at a time. The first page and each loadMore
 * send LIMIT and an offset equal to the number of rows received so far. Each response runs on the
 * UI thread and ends in updateAdapter or checkEmptyView, which show the empty-state text when the
 * adapter has no rows. An accepted or denied request sets RESULT_OK so the caller can react when
 * this screen closes.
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
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.PendingRequestsAdapter;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityPendingRequests extends ActivityBase {
    private static final String TAG = ActivityPendingRequests.class.getName();

    /**
     * Static, so its value is shared across instances. Back opens the notifications tab only while
     * it holds "1".
     */
    public static String indicatorForOpeningFromPushBots = "0";
    public static final String CURRENT_NETWORK_ID = "Current_Network_Id";
    String currentNetworkId;
    private PendingRequestsAdapter mAdapter;

    @BindView(R.id.pending_requests_list)
    RecyclerView pendingRequestsListRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.no_note_txt)
    TextView noPendingRequestText;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Converted to a string for every request.
     */
    private int LIMIT = 10;
    /**
     * Counts the rows actually received: after a first page of 7 rows the next request asks from
     * offset 7.
     */
    private int offset;

    /**
     * Guards against overlapping loadMore calls; cleared in updateAdapter and in every loadMore
     * failure path.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_request);
        ButterKnife.bind(this);
        currentNetworkId = getCurrentNetworkId();
        Log.d(TAG, "id = " + currentNetworkId);
        offset = 0;
        mLinearLayoutManager = new LinearLayoutManager(this);
        pendingRequestsListRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new PendingRequestsAdapter(toeController, this, layerClient, currentNetworkId);
        pendingRequestsListRecyclerView.setAdapter(mAdapter);
        pendingRequestsListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pendingRequestsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the very last row is fully visible, e.g. position 9 of 10.
                if (!isLoading && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    loadMore();
                }
            }
        });
        getPendingRequest();
    }

    protected String getCurrentNetworkId() {
        if (getIntent().hasExtra(CURRENT_NETWORK_ID)) {
            return (String) getIntent().getExtras().getSerializable(CURRENT_NETWORK_ID);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_pending_request, menu);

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
     * Does nothing when offline or with no logged-in user. A faulted task only refreshes the
     * empty-state text.
     */
    private void getPendingRequest() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user != null) {
                toeController.getPendingUsers(user.getUserName(), user.getAccessToken(),
                        currentNetworkId, Utilities.convertToString(LIMIT), Utilities.convertToString(offset)).continueWith(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayPendingRequests(task.getResult());
                        } else {
                            checkEmptyView();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    private void displayPendingRequests(List<NetworkUser> networkUsers) {

        if (networkUsers != null && !networkUsers.isEmpty()) {
            // Advances by the real page size, not LIMIT.
            offset += networkUsers.size();
            Log.d(TAG, "offset = " + offset);
            // The adapter receives the user name and access token of the logged-in user, read
            // again from global state.
            mAdapter.setPendingRequestsList(networkUsers, ToeGlobalState.getInstance().getLoggedInUser(this).getUserName()
                    , ToeGlobalState.getInstance().getLoggedInUser(this).getAccessToken());
        } else {
            // An empty page clears the adapter's rows and passes null credentials.
            mAdapter.setPendingRequestsList(new ArrayList<NetworkUser>(), null, null);
        }
        updateAdapter();
    }

    /**
     * Each branch that sends no request clears isLoading and hides the spinner, so a later scroll
     * can try again.
     */
    private void loadMore() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user != null) {
                toeController.getPendingUsers(user.getUserName(), user.getAccessToken(),
                        currentNetworkId, Utilities.convertToString(LIMIT), Utilities.convertToString(offset)).continueWith(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayMorePendingRequests(task.getResult());
                        } else {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                            checkEmptyView();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * An empty page is how the end of the list shows: the spinner hides and offset stays as it is.
     */
    private void displayMorePendingRequests(List<NetworkUser> networkUsers) {
        if (networkUsers != null && !networkUsers.isEmpty()) {
            offset += networkUsers.size();
            Log.d(TAG, "offset = " + offset);
            mAdapter.appendMorePendingRequests(networkUsers, ToeGlobalState.getInstance().getLoggedInUser(this).getUserName()
                    , ToeGlobalState.getInstance().getLoggedInUser(this).getAccessToken());
            updateAdapter();
        } else {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            checkEmptyView();
        }
    }


    /**
     * Besides refreshing the rows, this is where successful loads clear isLoading and update the
     * empty-state text.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                checkEmptyView();
            }
        });
    }

    private void checkEmptyView() {
        // With no rows, the "no pending requests" text replaces the empty list.
        if (mAdapter.getItemCount() < 1) {
            noPendingRequestText.setVisibility(View.VISIBLE);
        } else {
            noPendingRequestText.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Accept and deny only set the result; the screen stays open, and the result
                // reaches the caller when it finishes.
                switch (busEvent.getType()) {

                    case AcceptPendingRequestOK:
                        Log.d(TAG, "accept pending  OK");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        break;

                    case DenyPendingRequestOK:
                        Log.d(TAG, "deny pending  OK");
                        Intent intent2 = getIntent();
                        setResult(RESULT_OK, intent2);
                        break;
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "KEYCODE_BACK");

                // The flag is reset before the tabs screen starts, so a later back press does not
                // open it again.
                if (indicatorForOpeningFromPushBots.equals("1")) {
                    indicatorForOpeningFromPushBots = "0";
                    Intent intent = new Intent(this, ActivityUserTabs.class);
                    intent.putExtra("New_Tab_Position_Info", TabState.Notifications);
                    startActivity(intent);
                }
        }
        // Runs for every key code, after any tab navigation.
        Utilities.setSlidingEnterExit(this);
        return super.onKeyDown(keyCode, event);
    }


}
