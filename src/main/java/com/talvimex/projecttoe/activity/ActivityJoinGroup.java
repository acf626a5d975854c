/*
 * Lets the user search groups (the Network model) by typed text and pages through the results in a
 * list. Each non-empty text change starts a fresh search through toeController, which replaces the
 * adapter with the first page. Scrolling to the end calls loadMore, which fetches the next page
 * from the running offset and appends it. searchGeneration, offset and isLoading are shared by
 * these paths: every new search or clearing bumps the generation so late responses are ignored,
 * and isLoading stops scrolling from starting a second page request. Join errors arrive through an
 * Otto @Subscribe handler and are shown as dialogs.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.SearchNetworkAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityJoinGroup extends ActivityBase {
    private static final String TAG = ActivityCreateGroup.class.getName();

    private static final int DEFAULT_OFFSET = 0;
    /**
     * Page size, sent as a string to getSearchedNetworks.
     */
    private static final String LIMIT = "15";
    /**
     * Index of the next result to request; reset by each new search and advanced as pages arrive.
     */
    private static int offset = DEFAULT_OFFSET;

    /**
     * True while a page request is pending, or after a null page ended paging; onScroll starts no
     * request while it is set.
     */
    private boolean isLoading = false;

    /** Counts started searches so that a page requested for an earlier query is dropped. */
    private int searchGeneration = 0;

    @BindView(R.id.list_search_result)
    ListView listSearchResult;

    @BindView(R.id.autoCompleteSearch)
    AutoCompleteTextView autoCompleteSearch;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.search_progressBar)
    ProgressBar progressBarLoading;

    SearchNetworkAdapter searchNetworkAdapter;

    private MixpanelAPI mixpanel;
    protected ToeUser currentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        ButterKnife.bind(this);
        autoCompleteSearch = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteSearch);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Setting empty text fires onTextChanged with an empty string, which bumps
                        // searchGeneration so pending pages are dropped.
                        autoCompleteSearch.setText("");
                        if (searchNetworkAdapter != null) {
                            searchNetworkAdapter.clear();
                            listSearchResult.setAdapter(searchNetworkAdapter);
                        }

                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
        );
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dark_orange));
        // A threshold of 1 makes the view react from the first typed character.
        autoCompleteSearch.setThreshold(1);

        autoCompleteSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke with non-empty text restarts the search from offset 0; the
                // generation check discards responses for older text.
                if (!s.toString().equals("")) {
                    loadSearchedGroups(s.toString());
                } else {
                    searchGeneration++;
                    progressBarLoading.setVisibility(View.GONE);

                    if (searchNetworkAdapter != null) {
                        searchNetworkAdapter.clear();
                        listSearchResult.setAdapter(searchNetworkAdapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging only starts once a search has filled the list, so an empty list never
                // triggers loadMore.
                if (listSearchResult.getAdapter() != null && listSearchResult.getAdapter().getCount() != 0) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;

                    // Example: firstVisibleItem 10, visibleItemCount 5, totalItemCount 15 gives
                    // lastInScreen 15 ≥ 15, so the next page loads. isLoading must be set before
                    // loadMore because onScroll keeps firing while the request runs.
                    if ((lastInScreen >= totalItemCount) && !(isLoading)) {
                        progressBarLoading.setVisibility(View.VISIBLE);
                        isLoading = true;
                        loadMore();
                    }
                }

            }
        });
        Intent returnIntent = getIntent();

        // Unless changed later, the caller receives RESULT_OK whenever this screen finishes.
        setResult(RESULT_OK, returnIntent);


        mixpanel =
                MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
    }


    /**
     * load search text result from server
     * @param  searchText text to search for
     */
    private void loadSearchedGroups(String searchText) {
        // A new query pages from the start and re-enables paging even if an earlier query had run
        // out of results.
        offset = DEFAULT_OFFSET;
        isLoading = false;
        searchGeneration++;
        progressBarLoading.setVisibility(View.GONE);

        // Requires currentUser to be non-null; without a token, a user name or a connection, no
        // request is sent and the list stays as it was.
        if(currentUser.getAccessToken()!=null && currentUser.getUserName()!=null &&  toeController.isConnectedToInternet(getApplicationContext())) {

            final int generation = searchGeneration;
            // onSuccess skips the continuation for a faulted task, so a failed first page leaves
            // the previous list in place. Task.UI_THREAD_EXECUTOR runs it on the main thread,
            // where views may be touched.
            toeController.getSearchedNetworks(currentUser.getUserName(), currentUser.getAccessToken(), searchText, LIMIT, DEFAULT_OFFSET).onSuccess(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {
                    // A newer search or a cleared field has bumped the counter since this request
                    // started, so its result is stale.
                    if (generation != searchGeneration) {
                        return null;
                    }

                    List<Network> listItems = task.getResult();

                    if (task.getResult() == null) {
                        if (searchNetworkAdapter != null) {
                            searchNetworkAdapter.clear();
                            listSearchResult.setAdapter(searchNetworkAdapter);
                        }
                    } else {
                        // The cast requires the controller to return an ArrayList.
                        searchNetworkAdapter = new SearchNetworkAdapter(ActivityJoinGroup.this, R.layout.item_search_network, (ArrayList<Network>) task.getResult(), false, toeController);
                        listSearchResult.setAdapter(searchNetworkAdapter);
                        // Example: a first page of 15 items sets offset to 15, so loadMore next
                        // asks for results from index 15 on.
                        offset = listItems.size();

                    }

                    return null;

                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Fetches the page that starts at offset for the text currently in the field. It is called
     * only from onScroll, after isLoading was set.
     */
    private void loadMore() {

        if (toeController.isConnectedToInternet(this)) {

            final int generation = searchGeneration;
            // continueWith runs for failures too, so the faulted branch can clear isLoading and
            // allow a retry on the next scroll.
            toeController.getSearchedNetworks(currentUser.getUserName(), currentUser.getAccessToken(),String.valueOf(autoCompleteSearch.getText()), LIMIT, offset).continueWith(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {

                    if (generation != searchGeneration) {
                        return null;
                    }

                    if (!task.isFaulted()) {
                        Log.d(TAG, "get unblocked users loadMore onSuccess");
                        List<Network> friendsResult = task.getResult();
                        // This advances offset by the page size. Example: offset 15 plus 15
                        // returned items gives 30 for the next request.
                        updateNetworkMembersList(friendsResult);

                        if (task.getResult() != null) {

                            searchNetworkAdapter.addAll(friendsResult);
                            // Only a non-empty page resets isLoading, inside updateAdapter.
                            if (friendsResult.size() > 0)
                                updateAdapter();

                        } else {
                            // no more results: keep paging blocked
                            isLoading = true;
                            progressBarLoading.setVisibility(View.GONE);
                        }

                    } else {
                        // Clearing isLoading after a failure lets the next scroll retry the same
                        // offset.
                        isLoading = false;
                        progressBarLoading.setVisibility(View.GONE);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);


        } else {
            // With no connection nothing is sent, and isLoading is cleared at once so a later
            // scroll can try again.
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    public void updateNetworkMembersList(List<Network> membersList) {

        // A null or empty page leaves offset unchanged.
        if (membersList != null && !membersList.isEmpty()) {

            offset += membersList.size();
        }
    }


    private void updateAdapter() {
        // Called from a continuation that already runs on the UI thread; runOnUiThread then runs
        // the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchNetworkAdapter.notifyDataSetChanged();
                progressBarLoading.setVisibility(View.GONE);
                Log.d(TAG, "notifyDataSetChanged");

                // Re-enables paging now that the new page is shown.
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 88 is the request code this screen handles; on RESULT_OK it passes OK on to its own
        // caller and reruns the current search to refresh the list.
        if (requestCode == 88) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult");
                Intent returnIntent = getIntent();

                setResult(RESULT_OK, returnIntent);

                if (String.valueOf(autoCompleteSearch.getText()) != null && !String.valueOf(autoCompleteSearch.getText()).equals(""))
                    loadSearchedGroups(String.valueOf(autoCompleteSearch.getText()));
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Bus events may be posted off the main thread, and dialogs must be shown on it.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (busEvent.getType()) {
                    case JoinNetworkError:
                        Log.d(TAG, "join Network error");
                        // A ToeException carries a message suitable for display; any other error
                        // gets the generic string resource.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {

                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, busEvent.getException().getMessage(), ActivityJoinGroup.this);


                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_group_error_dialog_title, R.string.join_group_error_dialog_msg, ActivityJoinGroup.this);

                        }
                        break;
                }
            }
        });

    }


    public void trackJoinGroup() {

        // Records a "Join group" event in Mixpanel; it is sent when the library uploads or on
        // flush.
        mixpanel.track("Join group");

    }


    @Override
    public void onDestroy() {
        // Flushing before teardown pushes queued analytics events out instead of leaving them
        // pending.
        mixpanel.flush();
        super.onDestroy();


    }
}
