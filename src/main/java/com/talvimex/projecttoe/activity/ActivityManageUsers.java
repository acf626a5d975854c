/*
 * Shows the members of one network as a paged list. onCreate reads the network id from the intent,
 * sets up the RecyclerView and requests the first page of LIMIT users. A scroll listener asks for
 * the next page when the last item is fully visible, passing the last loaded id and a running
 * offset. isLoading keeps page requests from overlapping and is cleared on every way a load-more
 * ends. lastId and offset are shared between the first load and later pages.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ManageUsersAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageUsers extends ActivityBase {

  private static final String TAG = ActivityNetworkUsersDetails.class.getName();

  public static final String CURRENT_NETWORK_ID = "Current_Network_Id";
  private static final int DEFAULT_OFFSET = 0;
  /**
   * "-1" is the starting cursor and is sent as the id for the first page.
   */
  private static final String DEFAULT_NetWorkUser_ID = "-1";
  /**
   * Kept as a string because it is passed to the request as one; it is parsed to advance offset.
   */
  private static final String LIMIT = "10";
  private String lastId;
  private String firstId;
  /**
   * Advanced by LIMIT for each page received, not by the number of users in it: after two pages it
   * is 20, even if the second held 4.
   */
  private int offset;
  private List<NetworkUser> networkUsers;
  private LinearLayoutManager mLinearLayoutManager;
  protected String currentNetworkid;
  protected ToeUser currentUser;
  private boolean isLoading = false;

  @BindView(R.id.list_group_members)
  RecyclerView listGroupMembers;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  ManageUsersAdapter manageUsersAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_users);
    ButterKnife.bind(this);
    currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
    currentNetworkid = getCurrentNetworkId();
    firstId = DEFAULT_NetWorkUser_ID;
    lastId = DEFAULT_NetWorkUser_ID;
    offset = DEFAULT_OFFSET;
    networkUsers = new ArrayList<>();
    mLinearLayoutManager = new LinearLayoutManager(this);
    listGroupMembers.setLayoutManager(mLinearLayoutManager);
    manageUsersAdapter = new ManageUsersAdapter(toeController, this, layerClient);
    listGroupMembers.setAdapter(manageUsersAdapter);
    listGroupMembers.setItemAnimator(new DefaultItemAnimator());
    listGroupMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // When the last item of the list is fully visible, load the next page
        if (!isLoading) {
          // With 10 items, a fully visible position 9 triggers a load. An empty adapter also
          // matches: the count minus one is -1, and findLastCompletelyVisibleItemPosition returns
          // NO_POSITION (-1) when nothing is laid out.
          if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() == (manageUsersAdapter.getItemCount() - 1)) {
            progressBar.setVisibility(View.VISIBLE);
            // Set before the request so later scroll events do not start a second one.
            isLoading = true;
            loadMore();
          }
        }
      }
    });
    getNetworkUsers();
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
   * Returns null when the extra is absent, and that null is then sent as the network id.
   */
  protected String getCurrentNetworkId() {
    return getIntent().hasExtra(CURRENT_NETWORK_ID) ? (String) getIntent().getExtras().getSerializable(
        CURRENT_NETWORK_ID) : null;
  }

  private void getNetworkUsers() {
    if (currentUser != null && toeController.isConnectedToInternet(this) && currentUser.getAccessToken() != null &&
        currentUser.getUserName() != null) {
      // The first page uses offset 0 and the default cursor; a faulted task is silently ignored.
      toeController.getNetworkUsersList(
          currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkid, LIMIT, null, DEFAULT_NetWorkUser_ID, 0).continueWith(
          new Continuation<List<NetworkUser>, Void>() {
              public Void then(Task<List<NetworkUser>> task) throws Exception {
              if (!task.isFaulted()) {
                Log.d(TAG, "heeeeeeeeeeere");
                networkUsers.addAll(task.getResult());
                Log.d(TAG, String.valueOf(networkUsers.size()));
                displayNetworkUsers(task.getResult());
              }
              return null;
            }
          });
    }
  }

  /**
   * A null page gives the adapter an empty list. Otherwise the first and last ids are recorded,
   * offset grows by LIMIT, and the adapter's contents are replaced rather than appended to.
   */
  private void displayNetworkUsers(List<NetworkUser> networkUsers) {
    Log.d(TAG, "hereeee in display");
    if (networkUsers != null) {
      Log.d(TAG, "hereeee not null");
      lastId = networkUsers.get(networkUsers.size() - 1).getId();
      firstId = networkUsers.get(0).getId();
      Log.d(TAG, "lastId Get = " + lastId);
      Log.d(TAG, "firstId Get = " + firstId);
      offset += Integer.parseInt(LIMIT);
      Log.d(TAG, "Offset = " + offset);
      if (currentUser != null) {
        manageUsersAdapter.setNetworkUsersList(networkUsers);
      }
    } else {
      manageUsersAdapter.setNetworkUsersList(new ArrayList<NetworkUser>());
    }
    updateAdapter();
  }

  // Get the next page of network users from api when user scrolls to the end

  private void loadMore() {
    if (currentUser != null && toeController.isConnectedToInternet(this) && currentUser.getAccessToken() != null &&
        currentUser.getUserName() != null) {
      toeController.getNetworkUsersList(
          currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkid, LIMIT, null, lastId, offset).continueWith(
          new Continuation<List<NetworkUser>, Void>() {
            public Void then(Task<List<NetworkUser>> task) throws Exception {
              if (!task.isFaulted()) {
                displayMoreNetWorkUsers(task.getResult());
              } else {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
              }
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
    } else {
      // When a precondition fails, the flag and spinner are reset so a later scroll can retry.
      isLoading = false;
      progressBar.setVisibility(View.GONE);
    }
  }

  private void displayMoreNetWorkUsers(List<NetworkUser> networkUsers) {
    // On an empty page, lastId and offset stay unchanged, so the next scroll to the end asks for
    // the same page again.
    if (networkUsers != null && !networkUsers.isEmpty() && currentUser != null) {
      lastId = networkUsers.get(networkUsers.size() - 1).getId();
      Log.d(TAG, "lastNetworkUser LoadMore = " + lastId);
      offset += Integer.parseInt(LIMIT);
      Log.d(TAG, "Offset = " + offset);
      manageUsersAdapter.appendMoreNetworkUsers(networkUsers);
      updateAdapter();
    } else {
      progressBar.setVisibility(View.GONE);
    }
    // Cleared on both branches so the next scroll to the end can load again.
    isLoading = false;
  }

  private void updateAdapter() {
    // Posted with runOnUiThread so it works from either continuation, whatever thread runs it.
    runOnUiThread(new Runnable() {
      public void run() {
        manageUsersAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  @Subscribe
  public void onEvent(final ToeEvent busEvent) {
    // These events are only logged; the list is driven by the task continuations instead.
    runOnUiThread(new Runnable() {
      public void run() {
        switch (busEvent.getType()) {
          case GetNetworkUsersOk:
            Log.d(TAG, "GetNetworkUsers Ok ");
            break;
          case GetNetworkUsersError:
            Log.d(TAG, "GetNetworkUsers Error ");
          break;
          default:
          break;
        }
      }
    });
  }
}
