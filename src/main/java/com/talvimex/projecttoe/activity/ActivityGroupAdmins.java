/*
 * Shows a network's admins and a page of its other members in one list, with a search box that
 * swaps in a separate adapter of matching users. updateContent resets paging and chains two
 * controller requests, admins first and then the first members page, before inflateUI builds a
 * sectioned list with header views. Scrolling to the bottom calls loadMore or
 * loadMoreSearchedMembers, depending on whether the search box has text. The isLoading flag, the
 * two offset counters and the progress bar are shared by these paths. Typing restarts the search,
 * an empty box reloads the full list, and add or remove admin error events from the bus reload it
 * as well.
 */
package com.talvimex.projecttoe.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ToeGroupAdminsListAdapter;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityGroupAdmins extends ActivityBase {
    /**
     * Filled in stages by the chained requests in getFilteredNetworkUsers: admins by the first,
     * members by the second. Either list stays null when its request fails, and inflateUI handles
     * both nulls.
     */
    private class AllUsers {
        List<NetworkUser> members;
        List<NetworkUser> admins;
    }

    @BindView(R.id.list_group_admins)
    ListView listGroupAdmins;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.progressbar_loading_admins)
    ProgressBar progressBarLoading;

    @BindView(R.id.autoCompleteSearch)
    AutoCompleteTextView autoCompleteSearch;

    protected Network currentNetwork;
    protected ToeUser currentUser;

    ToeGroupAdminsListAdapter mGroupAdminsListAdapter;
    ToeGroupAdminsListAdapter mSearchAdminsListAdapter;

    /**
     * Never changed, so it is passed as true for the search adapter and negated to false for the
     * full list adapter.
     */
    private boolean IS_AUTOCOMPLETE_STATUS = true;

    private static final String TAG = ActivityGroupAdmins.class.getName();
    private static final int DEFAULT_OFFSET = 0;
    private static final int UNLIMITED_OFFSET = -1;
    private static final String UNLIMITED = "-1";
    private static final String DEFAULT_NetWorkUser_ID = "0";
    /**
     * offset and offsetSearchedUser are kept per instance of this screen.
     * onCreate and each full reload reset offset to 0.
     */
    private int offset;
    /**
     * Start of the next search page. loadSearchedMembers sets it to SEARCH_LIMIT because the first
     * page covers rows 0 to 9, and updateSearchedUserList adds each page's size: after a first
     * page and one more page of 10 rows it is 20.
     */
    private int offsetSearchedUser;
    private static final String LIMIT = "10";
    /**
     * Static, so it is shared by every instance of this screen. When it is true at onResume, the
     * list reloads once and the flag goes back to false.
     */
    public static boolean refreshRequests = false;
    /**
     * Keeps onScroll from starting overlapping page requests. It is left true after an empty page,
     * so scroll paging stops until a text change or a full reload sets it back to false.
     */
    private boolean isLoading = false;
    /**
     * Offset of the first search request. Each text change and each refresh set it to 0, and it
     * grows by SEARCH_LIMIT after a first page is shown.
     */
    private int SEARCH_START = 0;
    private int SEARCH_LIMIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_admins);
        ButterKnife.bind(this);
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        currentNetwork = getCurrentNetwork();
        offset = DEFAULT_OFFSET;

        listGroupAdmins.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Nothing is paged before an adapter with rows is set, so scroll events fired
                // during the initial load do not request pages.
                if(listGroupAdmins.getAdapter() != null &&
                        listGroupAdmins.getAdapter().getCount() != 0){
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    Log.d(TAG, "visibleItemCount=" + visibleItemCount + ".firstVisibleItem=" + firstVisibleItem
                            +" .totalItemCount="+totalItemCount);
                    // The last row is on screen when firstVisibleItem plus visibleItemCount
                    // reaches the total: first 5, visible 8, total 13 gives 13 >= 13, so a page
                    // loads. isLoading is set before the request so that the scroll callbacks that
                    // follow do nothing until the request settles.
                    if (!isLoading && (lastVisibleItem >= totalItemCount)) {
                        // Non-empty search text means the search adapter is showing, so paging
                        // follows the search offset instead of the member offset.
                        if(autoCompleteSearch != null && autoCompleteSearch.getText() != null &&
                                !autoCompleteSearch.getText().toString().equals("")){
                            progressBarLoading.setVisibility(View.VISIBLE);
                            isLoading = true;
                            loadMoreSearchedMembers(autoCompleteSearch.getText().toString());
                        }else{
                            progressBarLoading.setVisibility(View.VISIBLE);
                            isLoading = true;
                            loadMore();
                        }

                    }
                }

            }
        });

        // The listener resets the counters and clears the text but does not call updateContent
        // itself. The reload comes from the text watcher, which calls updateContent on empty text,
        // and inflateUI stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = DEFAULT_OFFSET;
                autoCompleteSearch.setText("");
                SEARCH_START = 0;
            }
        });

        // Scheme colors for animation
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,
                R.color.dark_orange));

        // The first load starts before the text watcher is attached, so only later edits trigger
        // searches.
        updateContent();
        SEARCH_START = 0;
        autoCompleteSearch.setThreshold(1);
        autoCompleteSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every change restarts paging. Non-empty text runs a fresh search from offset 0, and
            // empty text reloads admins and members. Each keystroke sends a request, and stale
            // replies are dropped in loadSearchedMembers.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                SEARCH_START = 0;
                isLoading = false;
                if(s != null && s.length() > 0){
                    loadSearchedMembers(s.toString());
                }else{
                    updateContent();
                }

            }
        });
    }
    /**
     * Needs a logged-in user with a token and a name, plus a connection. Otherwise nothing is
     * requested and the list keeps its current adapter. The next search page is set to start at
     * SEARCH_LIMIT before the first page returns.
     */
    private void loadSearchedMembers(final String searchText) {
        offsetSearchedUser = SEARCH_LIMIT;
        if(currentUser != null && currentUser.getAccessToken() != null &&
                currentUser.getUserName() != null && toeController.isConnectedToInternet(this.getApplicationContext())){
            toeController.getSearchedNetworksUsers(currentUser.getUserName(),currentUser.getAccessToken(),
                    currentNetwork.getNetworkId(),searchText,SEARCH_LIMIT,
                    SEARCH_START,false).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    autoCompleteSearch.setThreshold(1);
                    // A reply for text the box no longer holds is ignored, so a slow reply for
                    // "ab" cannot replace the results for "abc".
                    if (!searchText.equals(autoCompleteSearch.getText().toString())) {
                        return null;
                    }
                    List<NetworkUser> listItems = task.getResult();
                    List<Object> listObjectItems = new ArrayList<Object>();
                    listObjectItems.addAll(listItems);
                    // Each search builds a new adapter and puts it on the ListView in place of the
                    // full list adapter, which stays in mGroupAdminsListAdapter for later reloads.
                    mSearchAdminsListAdapter = new ToeGroupAdminsListAdapter(ActivityGroupAdmins.this, layerClient,
                            listObjectItems, toeController, currentNetwork,IS_AUTOCOMPLETE_STATUS);
                    Log.d(TAG, "infaluteUI: before setAdapter");
                    listGroupAdmins.setAdapter(mSearchAdminsListAdapter);
                    SEARCH_START += SEARCH_LIMIT;

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    /**
     * Uses continueWith so the continuation also runs on failure and can always hide the progress
     * bar. A failure or null result sets isLoading back to false so a later scroll retries. An
     * empty page, or no search adapter yet, leaves isLoading true, which stops search paging until
     * the next text change.
     */
    private void loadMoreSearchedMembers(String searchText) {
        if(currentUser != null && currentUser.getAccessToken() != null &&
                currentUser.getUserName() != null && toeController.isConnectedToInternet(this.getApplicationContext())){
            toeController.getSearchedNetworksUsers(currentUser.getUserName(),currentUser.getAccessToken(),
                    currentNetwork.getNetworkId(),searchText,SEARCH_LIMIT,
                    offsetSearchedUser,false).continueWith(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    autoCompleteSearch.setThreshold(1);
                    if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                        isLoading = false;
                        progressBarLoading.setVisibility(View.GONE);
                        return null;
                    }
                    List<NetworkUser> listItems = task.getResult();
                    if(listItems != null && listItems.size() > 0 && mSearchAdminsListAdapter != null){

                        mSearchAdminsListAdapter.addAll(listItems);
                        Log.d(TAG, "mSearchAdminsListAdapter.getCount()"+mSearchAdminsListAdapter.getCount());
                        // Advances offsetSearchedUser by the rows just appended, so the next page
                        // starts after them.
                        updateSearchedUserList(listItems);
                        isLoading = false;
                        progressBarLoading.setVisibility(View.GONE);
                    }else {
                        isLoading = true;
                        progressBarLoading.setVisibility(View.GONE);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
        }
    }
    /**
     * Resets the member offset and isLoading, then expects currentUser to be set. If the token or
     * name is missing, nothing happens at all.
     */
    private void getFilteredNetworkUsers(final AllUsers userFriends) {
        offset = DEFAULT_OFFSET;
        isLoading = false;
        if(currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
            if (toeController.isConnectedToInternet(this)) {

                // Admins are fetched first, with "-1" limit and offset and the "true" flag. The
                // members page ("false", LIMIT from offset 0) is requested after this
                // finishes.
                toeController.getNonAdminsUsersList(currentUser.getUserName(), currentUser.getAccessToken(),
                        currentNetwork.getNetworkId(), UNLIMITED, null,
                        DEFAULT_NetWorkUser_ID, "true", UNLIMITED_OFFSET).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        List<NetworkUser> friends = task.getResult();
                        userFriends.admins = friends;
                        Log.d(TAG, "request friends  fetched");
                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        toeController.getNonAdminsUsersList(currentUser.getUserName(), currentUser.getAccessToken(),
                                currentNetwork.getNetworkId(), LIMIT, null,
                                DEFAULT_NetWorkUser_ID, "false", DEFAULT_OFFSET).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                            @Override
                            public Void then(Task<List<NetworkUser>> task) throws Exception {
                                List<NetworkUser> friends = task.getResult();
                                userFriends.members = friends;
                                // Moves offset from 0 to the page size, for example 10 members
                                // gives offset 10, so the first loadMore asks from row 10.
                                updateNetworkMembersList(friends);
                                Log.d(TAG, "recommended fetched");
                                return null;
                            }
                        }).continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {

                                inflateUI(userFriends);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

                        return null;
                    }

                });
            } else {

                // Offline, only the refresh spinner stops and the current list stays as it was.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Builds one mixed list of header Views and NetworkUser items: the admins header, then the
     * admins or a placeholder view, then the members header and the members. For example, 2 admins
     * and 10 members give 1+2+1+10 = 14 items, and no admins and no members give 3. Both headers
     * get the same id.
     */
    private void inflateUI(AllUsers users) {
        List<Object> listItems = new ArrayList<Object>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View RequestsFriendsHeader = inflater.inflate(R.layout.groups_textview_section,
                null);
        RequestsFriendsHeader.setId(R.id.groups_section_id);

        TextView requestsFriendsTxt = (TextView) RequestsFriendsHeader.findViewById(R.id.group_header_txt);
        requestsFriendsTxt.setText(getString(R.string.admins));
        listItems.add(RequestsFriendsHeader);

        if (users.admins != null && users.admins.size() != 0) {
            listItems.addAll(users.admins);
        } else {
            View noFriendsHeader = inflater.inflate(R.layout.no_friends_request_layout,
                    null);
            listItems.add(noFriendsHeader);
        }

        View SuggestionFriendsHeader = inflater.inflate(R.layout.groups_textview_section,
                null);
        SuggestionFriendsHeader.setId(R.id.groups_section_id);
        TextView suggestionFriendsTxt = (TextView) SuggestionFriendsHeader.findViewById(R.id.group_header_txt);
        suggestionFriendsTxt.setText(getString(R.string.members));
        listItems.add(SuggestionFriendsHeader);

        if (users.members != null) {

            listItems.addAll(users.members);
        }

        Log.d(TAG, "inflateUI: listItems.size: " + listItems.size());
        Log.d(TAG, "inflateUI: " + users.admins + ", " + users.members);
        Log.d(TAG, "inflateUI: support: " + (users.admins != null ? users.admins.size() : 0) + ", recomm: " + (users.members != null ? users.members.size() : 0) + ", all: " + listItems.size());

        // The previous full list adapter is emptied before a new one, built with the flag false,
        // replaces it.
        if(mGroupAdminsListAdapter != null){
            mGroupAdminsListAdapter.clear();
        }
        mGroupAdminsListAdapter = new ToeGroupAdminsListAdapter(ActivityGroupAdmins.this, layerClient,
                listItems, toeController, currentNetwork,!IS_AUTOCOMPLETE_STATUS);
        Log.d(TAG, "infaluteUI: before setAdapter");
        listGroupAdmins.setAdapter(mGroupAdminsListAdapter);

        // Ends the pull-to-refresh animation started by a swipe.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A new AllUsers is made for each reload so results from an earlier reload are not mixed in.
     * It is called from onCreate, on empty search text, on admin error events and from onResume.
     */
    private void updateContent() {
        Log.d(TAG, "realoadContent()");
        AllUsers users = new AllUsers();
        getFilteredNetworkUsers(users);
    }

    /**
     * A row's helper button changes the row at once; when the server refuses the change, the
     * list is reloaded so that it shows the server's admins again.
     */
    @Subscribe
    public void onEvent(ToeEvent busEvent) {
        // Only the two admin error types matter. The reload goes through runOnUiThread so its view
        // work happens on the UI thread, whichever thread posted the event.
        if (busEvent.getType() == EventType.AddAdminError || busEvent.getType() == EventType.RemoveAdminError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateContent();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshRequests) {
            Log.d(TAG, "Requests onResume refreshRequests true");
            updateContent();
            refreshRequests = false;
        }
    }

    /**
     * Requests the next members page from offset and, on success, advances offset before
     * appending. For example, offset 10 and a page of 10 give offset 20 for the next scroll. A
     * non-empty page ends loading through updateAdapter. An empty page leaves isLoading true so
     * paging stops until a full reload. A failure or no connection resets isLoading so a later
     * scroll can retry.
     */
    private void loadMore() {

        if (toeController.isConnectedToInternet(this)) {

            toeController.getNonAdminsUsersList(currentUser.getUserName(), currentUser.getAccessToken(),
                    currentNetwork.getNetworkId(), LIMIT, null,
                    null, "false", offset).continueWith(new Continuation<List<NetworkUser>, Void>() {

                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {

                    if (!task.isFaulted() && task.getResult() != null) {
                        Log.d(TAG, "get non admins users loadMore onSuccess");
                        List<NetworkUser> friendsResult = task.getResult();
                        updateNetworkMembersList(friendsResult);
                        mGroupAdminsListAdapter.addAll(friendsResult);
                        if(friendsResult.size() > 0){
                            updateAdapter();
                        }else{
                            isLoading = true;
                            progressBarLoading.setVisibility(View.GONE);
                        }

                    } else {
                        isLoading = false;
                        progressBarLoading.setVisibility(View.GONE);
                    }
                    return null;
                }

            }, Task.UI_THREAD_EXECUTOR);
        } else {
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
        }

    }

    /**
     * Called from the UI-thread continuation in loadMore, where runOnUiThread runs the block at
     * once instead of posting it. It refreshes the rows, hides the progress bar and allows the
     * next page.
     */
    private void updateAdapter() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGroupAdminsListAdapter.notifyDataSetChanged();
                progressBarLoading.setVisibility(View.GONE);
                Log.d(TAG, "notifyDataSetChanged");
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }


        });


    }

    /**
     * offset counts member rows fetched so far. A null or empty page leaves it unchanged.
     */
    public void updateNetworkMembersList(List<NetworkUser> membersList) {
        if (membersList != null && !membersList.isEmpty()) {
            offset = offset + membersList.size();
        }
    }

    /**
     * Same counting for search pages: a null or empty page leaves offsetSearchedUser unchanged.
     */
    public void updateSearchedUserList(List<NetworkUser> usersList) {
        Log.v(TAG, "updateSearchedUserList()");
        if (usersList != null && !usersList.isEmpty()) {
            offsetSearchedUser = offsetSearchedUser + usersList.size();
        }
    }
    /**
     * Returns the Network passed in the "Current_Network" intent extra, or null when the intent
     * lacks it.
     */
    protected Network getCurrentNetwork() {
        return getIntent()
                .hasExtra("Current_Network")
                ? (Network) getIntent().getExtras().getSerializable(
                "Current_Network") : null;
    }

}
