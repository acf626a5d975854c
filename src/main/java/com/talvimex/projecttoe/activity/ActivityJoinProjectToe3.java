/*
 * Loads all support groups for the logged-in user into networks, and each tap on a row flips that
 * Network's selected flag. The adapter draws from the same list object, so the row positions in
 * the click listener index networks directly. joinSelectedNetworks gathers the ticked groups and
 * asks the controller to join them. The outcome arrives as a bus event: JoinNetworksOk opens the
 * tabs, and JoinNetworksError closes the progress dialog and shows an alert, leaving the ticks as
 * they are so the user can press Done again.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.SearchNetworkAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Last sign-up step, for the user just signed in: support groups to join, ticked in the list of
 * all groups. Done joins the ticked ones in one request and opens the tabs with the first-use
 * help; with none ticked it opens the tabs at once.
 */
public class ActivityJoinProjectToe3 extends ActivityBase {

    ListView groupsListView;
    /**
     * Starts empty, so Done before the list loads finds nothing ticked and goes straight on.
     */
    private ArrayList<Network> networks = new ArrayList<>();
    private ToeUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_project_toe3);
        // May be null. In that case no groups load and Done only opens the tabs.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        groupsListView = (ListView) findViewById(R.id.join_groups_listview);
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Network network = networks.get(position);
                // The flag lives on the Network object itself, and joinSelectedNetworks reads it
                // there.
                network.setSelected(!network.isSelected());
                ((SearchNetworkAdapter) groupsListView.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.join_groups_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinSelectedNetworks();
            }
        });

        // Without a user or a connection, no request is made and the list stays empty.
        if (currentUser != null && toeController.isConnectedToInternet(this)) {
            toeController.getAllNetworks(currentUser.getUserName(), currentUser.getAccessToken()).onSuccess(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {
                    // Null when the request failed or there are no groups.
                    if (task.getResult() != null) {
                        // The result is copied into a new list, and that same list is given to the
                        // adapter below. This keeps the taps, which index networks, and the drawn
                        // rows in step.
                        networks = new ArrayList<>(task.getResult());
                        groupsListView.setAdapter(new SearchNetworkAdapter(ActivityJoinProjectToe3.this, R.layout.item_search_network, networks, true, toeController));
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void joinSelectedNetworks() {
        List<Network> selected = new ArrayList<>();
        for (Network network : networks) {
            if (network.isSelected()) {
                selected.add(network);
            }
        }
        // With nothing ticked, no request is sent and there is no progress dialog.
        if (selected.isEmpty()) {
            openUserActivity(true, null);
        } else if (currentUser != null && toeController.isConnectedToInternet(this)) {
            showAuthenticateUserProgressDialog(this);
            // The ids of all ticked groups go in a single request. The progress dialog stays open
            // until one of the two join events arrives.
            toeController.joinNetworks(currentUser.getUserName(), currentUser.getAccessToken(), Utilities.getListOfSupportGroupsIds(selected));
        }
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case JoinNetworksOk:
                        openUserActivity(true, null);
                        break;
                    case JoinNetworksError:
                        dismissAuthenticateUserProgressDialog();
                        if (busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, busEvent.getException().getMessage(), ActivityJoinProjectToe3.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, R.string.join_group_error_dialog_msg, ActivityJoinProjectToe3.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
