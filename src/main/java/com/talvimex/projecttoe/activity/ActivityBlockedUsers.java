/*
 * Shows a network's blocked users and its members in one list, with paging on scroll and a
 * server-side search box. onCreate binds the views, reads the logged-in user and the network
 * passed in the intent, then calls updateContent. updateContent fetches the blocked users, then
 * the first page of members, and builds a sectioned list in inflateUI. Scrolling to the end calls
 * loadMore, or loadMoreSearchedMembers when the search box has text; each advances its own offset,
 * and isLoading stops overlapping requests. Typing swaps in a fresh search adapter, and clearing
 * the text rebuilds the default list.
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
import com.talvimex.projecttoe.adapter.BlockedUsersAdapter;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to view the blocked users and members of a network.
 */
public class ActivityBlockedUsers extends ActivityBase {

    private static final String TAG = ActivityBlockedUsers.class.getName();

    private final static int DEFAULT_OFFSET=0;

    /**
     * Limit string sent with the blocked-users request. That list is fetched once per reload and
     * is never paged here.
     */
    private static final String UNLIMITED = "-1";

    /**
     * Page size, as a string, for the first member page and for every loadMore call.
     */
    private static final String LIMIT = "10";

    /**
     * Sent only with the first member page; loadMore passes null in its place.
     */
    private static final String DEFAULT_NetWorkUser_ID = "0";

    @BindView(R.id.list_group_members)
    ListView listGroupMembers;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.block_progressBar)
    ProgressBar progressBarLoading;

    @BindView(R.id.autoCompleteSearch)
    AutoCompleteTextView autoCompleteSearch;

    /**
     * Kept per instance of this screen. It is reset to 0 on create,
     * refresh and reload, and then advanced by the size of each non-empty page. Example: pages of
     * 10 and then 7 give 17.
     */
    private int offset;

    /**
     * Adapter for the default sectioned list. inflateUI replaces it on every reload, and loadMore
     * appends to it.
     */
    BlockedUsersAdapter mBlockedUsersAdapter;

    /**
     * Offset for the next search page. loadSearchedMembers sets it to SEARCH_LIMIT, as if the
     * first page were full, and updateSearchedUserList adds the size of each later page: 10, then
     * a page of 4, gives 14.
     */
    private int offsetSearchedUser =0;

    /**
     * For Search API user list
     */
    BlockedUsersAdapter mBlockedUsersSearchAdapter;

    /**
     * Offset sent with the first search request. It is reset to 0 on create, refresh and every
     * text change, and raised by SEARCH_LIMIT after each first-page result.
     */
    private  int SEARCH_START =0;

    /**
     * Page size for both search requests.
     */
    private int SEARCH_LIMIT = 10;

    /**
     * Set when a scroll-triggered request starts and cleared when it ends; while it is true,
     * onScroll starts nothing. An empty page leaves it true, so paging stops until a text change
     * or a reload clears it.
     */
    private boolean isLoading = false;

    /**
     * Passed as-is to the search adapter and negated for the default adapter, so the two adapters
     * always get opposite flags.
     */
    private boolean IS_AUTOCOMPLETE_STATUS =true;

    protected ToeUser currentUser;

    protected Network currentNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);
        // Must run after setContentView, so the bound ids exist in the inflated layout, and before
        // any of the view fields are used below.
        ButterKnife.bind(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        offset=DEFAULT_OFFSET;
        currentNetwork = getCurrentNetwork();
        // Requests the next page once the last visible row reaches the end. For example,
        // firstVisibleItem 5 plus 6 visible rows gives 11, which is >= totalItemCount 11, so a
        // load starts. Nothing runs while the adapter is missing or empty.
        listGroupMembers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listGroupMembers.getAdapter() != null && listGroupMembers.getAdapter().getCount() != 0) {
                    int l = visibleItemCount + firstVisibleItem;
                    Log.d(TAG, "visibleItemCount=" + visibleItemCount + "." + "firstVisibleItem=" + firstVisibleItem + " ." + "totalItemCount=" + totalItemCount);
                    if (!isLoading && l >= totalItemCount) {
                        // Non-empty search text means the list is showing search results, so the
                        // next page must come from the search API at offsetSearchedUser.
                        if(autoCompleteSearch !=null && autoCompleteSearch.getText() !=null && !autoCompleteSearch.getText().toString().equals("")){
                            progressBarLoading.setVisibility(View.VISIBLE);
                            isLoading = true;
                            loadMoreSearchedMembers(autoCompleteSearch.getText().toString());
                        }else {
                            progressBarLoading.setVisibility(View.VISIBLE);
                            isLoading = true;
                            loadMore();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only resets state here. Clearing the text fires the text watcher added below,
                // and its empty-text branch calls updateContent to reload the list.
                offset=DEFAULT_OFFSET;
                autoCompleteSearch.setText("");
                SEARCH_START=0;
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dark_orange));

        // updateContent runs before the text watcher is attached, so the watcher does not repeat
        // this first load.
        updateContent();
        SEARCH_START=0;
        // A threshold of 1 lets the dropdown respond from the first typed character.
        autoCompleteSearch.setThreshold(1);
        autoCompleteSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts search paging and clears isLoading, so scrolling that
                // had stopped can page again for the new text.
                SEARCH_START=0;
                isLoading=false;
                if (s != null && s.length() > 0){
                    loadSearchedMembers(s.toString());
                }
                else{
                    updateContent();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fetches the first page for searchText and swaps in a new search adapter holding only that
     * page. Nothing happens if the user, token, user name or connection is missing. onSuccess
     * skips the continuation on failure, so the previous list stays.
     */
    private void loadSearchedMembers(final String searchText) {
        // Set before the request, so later pages start at 10 whether or not this page comes back
        // full.
        offsetSearchedUser = SEARCH_LIMIT;
        if (currentUser != null && currentUser.getAccessToken() != null && currentUser.getUserName() != null && toeController.isConnectedToInternet(getApplicationContext())) {
            toeController.getSearchedNetworksUsers(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), searchText,SEARCH_LIMIT,SEARCH_START,true).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    // A reply for text the user has since changed is dropped, so a slow, older
                    // response cannot overwrite newer results.
                    if (!searchText.equals(autoCompleteSearch.getText().toString())) {
                        return null;
                    }
                    autoCompleteSearch.setThreshold(1);
                    List<NetworkUser> listItems = task.getResult();
                    List<Object> listObjectItems = new ArrayList<Object>();
                    listObjectItems.addAll(listItems);
                    mBlockedUsersSearchAdapter = new BlockedUsersAdapter(ActivityBlockedUsers.this,layerClient,listObjectItems,toeController,currentNetwork,IS_AUTOCOMPLETE_STATUS);
                    Log.d(TAG, "infaluteUI: before setAdapter");
                    listGroupMembers.setAdapter(mBlockedUsersSearchAdapter);
                    SEARCH_START+=SEARCH_LIMIT;
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Appends the next search page to the search adapter. Every path hides the progress bar.
     * isLoading is cleared on failure, on no connection and on a non-empty page, but an empty page
     * leaves it true, so scrolling stops asking.
     */
    private void loadMoreSearchedMembers(String searchText) {
        if (currentUser != null && currentUser.getAccessToken() != null && currentUser.getUserName() != null && toeController.isConnectedToInternet(getApplicationContext())) {
            toeController.getSearchedNetworksUsers(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), searchText,SEARCH_LIMIT,offsetSearchedUser,true).continueWith(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    if (task.isFaulted() || task.getResult() == null) {
                        isLoading=false;
                        progressBarLoading.setVisibility(View.GONE);
                        return null;
                    }
                    autoCompleteSearch.setThreshold(1);
                    List<NetworkUser> listItems = task.getResult();
                    // Pages are appended only when a search adapter exists; otherwise the page is
                    // handled like an empty one.
                    if (listItems != null && listItems.size() > 0 && mBlockedUsersSearchAdapter!=null) {
                        mBlockedUsersSearchAdapter.addAll(listItems);
                        Log.d(TAG, "infaluteUI: before setAdapter");
                        updateSearchedUserList(listItems);
                        isLoading=false;
                        progressBarLoading.setVisibility(View.GONE);
                    }else{
                        isLoading=true;
                        progressBarLoading.setVisibility(View.GONE);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            isLoading=false;
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs two requests in sequence, all blocked users and then the first member page, filling
     * networkMembers before inflateUI builds the list on the UI thread. offset is set to zero
     * first so that updateNetworkMembersList counts from the first page: 10 members leave offset
     * at 10 for loadMore. A failure in either stage only stops the refresh spinner and keeps the
     * current list.
     */
    private void getBlockedUnblockedNetworkUsers(final AllUsers networkMembers) {
        offset=0;
        isLoading = false;
        if (currentUser.getAccessToken() != null && currentUser.getUserName() != null) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.getBlockedNetworkUsersList(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), UNLIMITED, null, null, 0).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                    @Override
                    public Void then(Task<List<NetworkUser>> task) throws Exception {
                        List<NetworkUser> users = task.getResult();
                        networkMembers.blocked = users;
                        Log.d(TAG, "blocked users  fetched");
                        return null;
                    }
                }).onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        toeController.getNetworkUsersList(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), LIMIT, null, DEFAULT_NetWorkUser_ID, 0).onSuccess(new Continuation<List<NetworkUser>, Void>() {
                            @Override
                            public Void then(Task<List<NetworkUser>> task) throws Exception {
                                List<NetworkUser> users = task.getResult();
                                networkMembers.members = users;
                                updateNetworkMembersList(users);
                                Log.d(TAG, "unblocked users fetched");
                                return null;
                            }
                        }).continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (task.isFaulted()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    return null;
                                }
                                inflateUI(networkMembers);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (task.isFaulted()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                // Offline: stop the spinner and leave the current list as it is.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Builds one list of header views and users: a blocked header, then the blocked users or a
     * placeholder view, then a members header, then the members. With 2 blocked and 10 members
     * that gives 1+2+1+10 = 14 rows; with none blocked it gives 1+1+1+10 = 13. The adapter is
     * rebuilt on each call and the refresh spinner is stopped.
     */
    private void inflateUI(final AllUsers users) {
        List<Object> listItems = new ArrayList<Object>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View RequestsFriendsHeader = inflater.inflate(R.layout.groups_textview_section, null);
        RequestsFriendsHeader.setId(R.id.groups_section_id);
        TextView requestsFriendsTxt = (TextView) RequestsFriendsHeader.findViewById(R.id.group_header_txt);
        requestsFriendsTxt.setText(getString(R.string.blocked));
        listItems.add(RequestsFriendsHeader);

        if (users.blocked != null && !(users.blocked.size() == 0)) {
            listItems.addAll(users.blocked);
        } else {
            View noFriendsHeader = inflater.inflate(R.layout.no_blocked_users_layout, null);
            listItems.add(noFriendsHeader);
        }
        View SuggestionFriendsHeader = inflater.inflate(R.layout.groups_textview_section, null);
        SuggestionFriendsHeader.setId(R.id.groups_section_id);
        TextView suggestionFriendsTxt = (TextView) SuggestionFriendsHeader.findViewById(R.id.group_header_txt);
        suggestionFriendsTxt.setText(getString(R.string.members));
        listItems.add(SuggestionFriendsHeader);
        if (users.members != null) {
            listItems.addAll(users.members);
        }
        Log.d(TAG, "inflateUI: " + "listItems.size: " + listItems.size());
        Log.d(TAG, "inflateUI: "+users.blocked + ", "+ users.members);
        Log.d(TAG,"inflateUI: " + "blocked: " + (users.blocked != null ? users.blocked.size() : 0) + ", " +
                "unblocked: " + (users.members != null ? users.members.size() : 0) + ", " +
                "all: " + listItems.size());

        if(mBlockedUsersAdapter != null){
            mBlockedUsersAdapter.clear();
        }
        mBlockedUsersAdapter = new BlockedUsersAdapter(this,layerClient,listItems, toeController,currentNetwork,!IS_AUTOCOMPLETE_STATUS);

        Log.d(TAG, "infaluteUI: before setAdapter");
        listGroupMembers.setAdapter(mBlockedUsersAdapter);
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Holds the results of the two fetch stages so inflateUI receives both lists; either one stays
     * null if its stage never set it.
     */
    private class AllUsers {
        List<NetworkUser> blocked;
        List<NetworkUser> members;
    }

    /**
     * Returns null when the intent has no Current_Network extra.
     */
    protected Network getCurrentNetwork() {
        return getIntent().hasExtra("Current_Network") ?
                (Network) getIntent().getExtras().getSerializable("Current_Network") : null;
    }

    /**
     * Starts a full reload with a fresh, empty AllUsers holder.
     */
    private void updateContent() {
        Log.d(TAG, "realoadContent()");
        AllUsers users = new AllUsers();
        getBlockedUnblockedNetworkUsers(users);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the next member page from offset and appends it to the default adapter.
     * updateNetworkMembersList advances offset before the append. The list is redrawn only for a
     * non-empty page; an empty page leaves isLoading true, which stops further paging. Failure or
     * no connection clears isLoading, so the next scroll tries again.
     */
    private void loadMore() {
        if (toeController.isConnectedToInternet(this)) {
            toeController.getNetworkUsersList(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), LIMIT, null, null, offset).continueWith(new Continuation<List<NetworkUser>, Void>() {
                @Override
                public Void then(Task<List<NetworkUser>> task) throws Exception {
                    if (!task.isFaulted() && task.getResult() != null) {
                        Log.d(TAG, "get unblocked users loadMore onSuccess");
                        List<NetworkUser> friendsResult = task.getResult();
                        updateNetworkMembersList(friendsResult);
                        mBlockedUsersAdapter.addAll(friendsResult);
                        if(friendsResult.size()>0){
                            updateAdapter();
                        }else{
                            isLoading=true;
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
     * The calling continuation already runs on the UI thread, so runOnUiThread runs this at once.
     * It redraws the list and clears both loading indicators.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBlockedUsersAdapter.notifyDataSetChanged();
                isLoading = false;
                progressBarLoading.setVisibility(View.GONE);
                Log.d(TAG, "notifyDataSetChanged");
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Advances the default-list offset by the page size; a null or empty page leaves it unchanged.
     * An offset of 10 plus a page of 3 gives 13.
     */
    public void updateNetworkMembersList(List<NetworkUser> membersList) {
        if (membersList != null && !membersList.isEmpty()) {
            offset=offset+membersList.size();
        }
    }

    /**
     * Same rule for search paging: 14 plus a page of 10 gives 24, and a null or empty page changes
     * nothing.
     */
    public void updateSearchedUserList(List<NetworkUser> usersList) {
        Log.v(TAG,"updateSearchedUserList()");
        if (usersList != null && !usersList.isEmpty()) {
            offsetSearchedUser=offsetSearchedUser+usersList.size();
        }
    }
}
