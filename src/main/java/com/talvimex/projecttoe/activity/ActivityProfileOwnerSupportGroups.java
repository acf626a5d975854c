/*
 * Lists the networks returned for a given profile username and reports join failures. onCreate
 * reads the username from the intent, sets it as the title and calls getGroups, which fetches the
 * networks and puts them into a new ProfileOwnerGroupsAdapter on the list. A result with request
 * code 88 and RESULT_OK reloads the groups and sets FragmentTabGroups.refreshRequests.
 * JoinNetworkError events from the bus open an alert dialog, and Mixpanel events are flushed when
 * the activity is destroyed.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ProfileOwnerGroupsAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabGroups;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityProfileOwnerSupportGroups extends ActivityBase {
    private static final String TAG = ActivityProfileOwnerSupportGroups.class.getName();
    @BindView(R.id.groups_list)
    ListView groupsList;
    ProfileOwnerGroupsAdapter profileOwnerGroupsAdapter;
    private ToeUser user;
    private MixpanelAPI mixpanel;
    String profileOwnerUsername;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_owner_groups);
        ButterKnife.bind(this);
        profileOwnerUsername = getIntent().getStringExtra("profile_username");
        // Without a username from the intent the screen asks to close.
        if (profileOwnerUsername == null) {
            finish();
        }
        setTitle(profileOwnerUsername);
        getGroups();
        mixpanel = MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * Reads the logged-in user again on every call, so a reload uses the current login. Offline or
     * with no user nothing is requested and the list keeps its previous adapter.
     */
    private void getGroups() {
        this.user = ToeGlobalState.getInstance().getLoggedInUser(ActivityProfileOwnerSupportGroups.this);


        if (this.toeController.isConnectedToInternet(this) && this.user != null) {

            // The continuation runs on Task.UI_THREAD_EXECUTOR, so the list view can be changed
            // directly.
            toeController.getProfileOwnerSupportNetworks(user.getUserName(), profileOwnerUsername, user.getAccessToken()).continueWith(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {
                    if (!task.isFaulted()) {
                        List<Network> networks = task.getResult();
                        Log.d(TAG, "networks size " + networks.size());
                        // Each successful fetch builds a new adapter instead of updating the old
                        // one; its constructor takes an ArrayList, so the result list is cast to
                        // one.
                        profileOwnerGroupsAdapter = new ProfileOwnerGroupsAdapter(ActivityProfileOwnerSupportGroups.this, R.layout.item_profile_owner_groups_layout, (ArrayList<Network>) networks, toeController);
                        profileOwnerGroupsAdapter.notifyDataSetChanged();
                        groupsList.setAdapter(profileOwnerGroupsAdapter);
                        Log.d(TAG, "support fetched");

                    } else {
                        // A faulted task only logs the error message and leaves the list
                        // unchanged.
                        Log.d(TAG, "result of support group error" + task.getError().getMessage());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + "  resultCode: " + resultCode);
        // Only request code 88 with RESULT_OK causes a reload; the static refreshRequests flag on
        // FragmentTabGroups is set to true for that fragment to read.
        if (requestCode == 88) {
            if (resultCode == RESULT_OK) {
                getGroups();
                FragmentTabGroups.refreshRequests = true;
            }
        }
    }


    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only JoinNetworkError has a case; a ToeException's message is shown in the
                // dialog, any other or missing exception gets the generic message.
                switch (busEvent.getType()) {
                    case JoinNetworkError:
                        Log.d(TAG, "join Network error");
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, busEvent.getException().getMessage(), ActivityProfileOwnerSupportGroups.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, R.string.join_group_error_dialog_msg, ActivityProfileOwnerSupportGroups.this);
                        }
                        break;

                }
            }
        });
    }


    public void trackJoinGroup() {
        mixpanel.track("Join group");
    }

    @Override
    public void onDestroy() {
        // Queued Mixpanel events are sent before the activity is torn down.
        mixpanel.flush();
        super.onDestroy();
    }
}
