/*
 * Shows the logged-in user's friends in a list that loads ten at a time and switches to a
 * server-side search while the search field has text. updateContent loads the first page and
 * installs a new adapter. Scrolling to the end calls loadMore, or loadMoreSearchedMembers when the
 * field has text, and both append to the current adapter. Paging state lives in shared fields:
 * offset and offsetSearchedUser count the rows already fetched. isLoading blocks a new page
 * request until the previous one settles, and keeps blocking once a page comes back empty. Network
 * results are handled on the UI thread through Bolts continuations.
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
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.UserFriendsAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.messenger.ActivitySelectParticipants;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityFriendsUser extends ActivityBase {

    private static final int DEFAULT_OFFSET = 0;
    private static final String TAG = ActivityFriendsUser.class.getName();
    @BindView(R.id.list_friends)
    ListView friendsListView;
    @BindView(R.id.search_progressBar)
    ProgressBar progressBarLoading;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.autoCompleteSearch)
    AutoCompleteTextView autoCompleteSearch;
    /**
     * Adapter for the plain friends list; loadMore appends to it, so a successful updateContent
     * must have set it first.
     */
    private UserFriendsAdapter friendsAdapter;
    /**
     * Adapter for search results; each new query in loadSearchedFriends replaces it, and
     * loadMoreSearchedMembers appends to it.
     */
    private UserFriendsAdapter searchFriendsAdapter;
    /**
     * Read once in onCreate from the global state; its user name and access token go with every
     * request.
     */
    private ToeUser currentUser;
    /**
     * Kept per instance of this screen; onCreate resets it to keep a new screen from paging on
     * from an old count.
     */
    private int offset;
    /**
     * Offset for the next page of search results. A new query sets it to SEARCH_LIMIT because the
     * first request already covered rows 0 to 9. Each non-empty later page adds its size.
     */
    private int offsetSearchedUser = 0;
    /**
     * Start offset for the first request of a new query; it is reset to 0 on each text change and
     * on refresh.
     */
    private int SEARCH_START = 0;
    private int SEARCH_LIMIT = 10;

    /**
     * Holds only the most recent page returned by a request, not every row shown.
     */
    private ArrayList<ToeUser> friendsList = new ArrayList<>();
    /**
     * Page size for the plain list, sent as a string because getUserFriendsList takes its paging
     * arguments as strings.
     */
    private static final String LIMIT = "10";
    /**
     * True while a page request is running. It stays true after an empty page, so further
     * scrolling sends no requests, until updateContent or a text change resets it.
     */
    boolean isLoading = false;
    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_user);
        // Binding must happen before any of the annotated view fields below are used.
        ButterKnife.bind(this);
        hideSoftInput();
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        offset = DEFAULT_OFFSET;

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = DEFAULT_OFFSET;
                // Clearing the search text runs the watcher below, and its empty-text branch
                // reloads the first page through updateContent, which also stops the refresh
                // indicator.
                autoCompleteSearch.setText("");
                SEARCH_START = 0;
            }
        });
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,R.color.dark_orange));
        // The first page is requested before the watcher is attached, so loading it does not
        // depend on text events.
        updateContent();

        SEARCH_START = 0;
        autoCompleteSearch.setThreshold(1);
        autoCompleteSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit starts a new query from the top and re-enables paging; when the field
                // is emptied, the screen returns to the plain friends list.
                SEARCH_START = 0;
                isLoading =false;
                if(s != null && s.length() > 0) {
                    loadSearchedFriends(s.toString());
                } else {
                    updateContent();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * provide hints on when to start loading the next page
             * @param view
             * @param firstVisibleItem: the first visible entry item that is visible
             * @param visibleItemCount:the number of visible entry items across the screen width and height
             * @param totalItemCount:total number of entry items
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no adapter or no rows, no first page has loaded yet, so there is nothing to
                // page after.
                if(friendsListView.getAdapter() == null) {
                    return;
                }
                if(friendsListView.getAdapter().getCount() == 0) {
                    return;
                }
                // Index just past the last visible row. For example, with rows 5 to 9 visible out
                // of 10, 5 + 5 = 10 >= 10, which starts the next page.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                Log.d(TAG, "visibleItemCount="+visibleItemCount + ".firstVisibleItem="+firstVisibleItem+" .totalItemCount="+totalItemCount);
                if (!isLoading && (lastVisibleItem >= totalItemCount)) {
                    // Non-empty search text decides whether the next page comes from the search or
                    // from the plain list. isLoading is set before the call so later scroll events
                    // do not send duplicate requests.
                    if(autoCompleteSearch != null && autoCompleteSearch.getText() != null
                            && !autoCompleteSearch.getText().toString().equals("")) {
                        progressBarLoading.setVisibility(View.VISIBLE);
                        isLoading = true;
                        loadMoreSearchedMembers(autoCompleteSearch.getText().toString());
                    } else {
                        progressBarLoading.setVisibility(View.VISIBLE);
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });
        // This analytics instance is used by trackRemoveFriend and flushed in onDestroy; each
        // opening of this screen is recorded once.
        mixpanel =  MixpanelAPI.getInstance(this.getApplication(),"YOUR_MIXPANEL_TOKEN");
        mixpanel.track("friends");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_select_participants_groupchat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isStartNewGroupChatConversation = true;
        // The group-chat action replaces this screen with participant selection in mode 1; any
        // other item goes to the base class, and its return value is passed on.
        if (item.getItemId() == R.id.action_start_group_chat_conversation) {
            int convMode = 1;
            startSelectParticipantsActivity(convMode);
        } else {
            isStartNewGroupChatConversation = super.onOptionsItemSelected(item);
        }
        return isStartNewGroupChatConversation;
    }

    private void startSelectParticipantsActivity(int convMode) {
        // Finishing first removes this screen from the back stack, so pressing back on the
        // selection screen does not return here.
        finish();
        Intent data = new Intent(this, ActivitySelectParticipants.class);
        data.putExtra("conversation-mode", convMode);
        startActivity(data);
    }

    public void updateContent() {
        Log.v(TAG, "updateContent()");
        // Loading always restarts at the first page, so the adapter built below replaces the rows
        // instead of adding to them.
        offset = DEFAULT_OFFSET;
        isLoading = false;

        if(toeController.isConnectedToInternet(this)) {
            // Example: with offset 0, the request asks for 10 rows starting at 0. A full page
            // moves offset to 10 through updateUsersList, and loadMore resumes from there.
            toeController.getUserFriendsList(LIMIT, String.valueOf(offset), currentUser.getUserName(), currentUser.getAccessToken())
                    .continueWith(new Continuation<Map<String, ToeUser>, Void>() {
                        @Override
                        public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                            // The controller reports a failed request as a null result.
                            if (!task.isFaulted() && task.getResult() != null) {
                                List<ToeUser> list = new ArrayList<ToeUser>(task.getResult().values());
                                friendsList = (ArrayList<ToeUser>) list;
                                updateUsersList(friendsList);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each successful reload builds a new adapter over this
                                        // page, which also drops any search results shown before.
                                        friendsAdapter = new UserFriendsAdapter(ActivityFriendsUser.this, R.layout.item_friend_users_layout, friendsList, toeController, participantProvider, layerClient);
                                        friendsListView.setAdapter(friendsAdapter);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                progressBarLoading.setVisibility(View.GONE);
                                isLoading = false;
                            } else {
                                // On failure or a null result, the spinner and the refresh
                                // indicator are cleared so the screen is not left in a loading
                                // state.
                                isLoading = false;
                                progressBarLoading.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }else{
            // When offline, only the refresh indicator stops; the rows already shown stay.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadSearchedFriends(final String text) {
        // For example, the query "an" loads rows 0 to 9, and the first page triggered by scrolling
        // asks from row 10.
        offsetSearchedUser =  SEARCH_LIMIT ;
        Log.v(TAG, "loadSearchedFriends -v5.1");
        if(currentUser !=null && currentUser.getAccessToken() !=null && currentUser.getUserName() !=null) {
            if (toeController.isConnectedToInternet(getApplicationContext())) {
                toeController.getUserFriendsSearch(currentUser.getUserName(), currentUser.getAccessToken(), text, SEARCH_LIMIT, SEARCH_START).
                        continueWith(new Continuation<Map<String, ToeUser>, Void>() {
                            @Override
                            public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                                // Responses for a query the user has since edited are dropped, so
                                // a slow older request cannot overwrite newer results.
                                if (!task.isFaulted() && text.equals(autoCompleteSearch.getText().toString())) {
                                    autoCompleteSearch.setThreshold(1);
                                    List<ToeUser> list = new ArrayList<ToeUser>(task.getResult().values());
                                    friendsList = (ArrayList<ToeUser>) list;
                                    // Each query gets a new adapter, so its rows replace those of
                                    // an earlier query instead of adding to them.
                                    searchFriendsAdapter = new UserFriendsAdapter(ActivityFriendsUser.this, R.layout.item_friend_users_layout, friendsList, toeController, participantProvider, layerClient);
                                    friendsListView.setAdapter(searchFriendsAdapter);
                                    SEARCH_START = SEARCH_START + SEARCH_LIMIT;
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    private void loadMoreSearchedMembers(String text) {
        Log.v(TAG, "loadMoreSearchedMembers -v5.1");
        if(currentUser !=null && currentUser.getAccessToken() !=null && currentUser.getUserName() !=null) {
            if (toeController.isConnectedToInternet(getApplicationContext())) {
                // Uses offsetSearchedUser rather than SEARCH_START, so each page continues from
                // the rows already added.
                toeController.getUserFriendsSearch(currentUser.getUserName(), currentUser.getAccessToken(), text, SEARCH_LIMIT, offsetSearchedUser).
                        continueWith(new Continuation<Map<String, ToeUser>, Void>() {
                            @Override
                            public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                                if (!task.isFaulted()) {
                                    autoCompleteSearch.setThreshold(1);
                                    List<ToeUser> list = new ArrayList<ToeUser>(task.getResult().values());
                                    friendsList = (ArrayList<ToeUser>) list;
                                    // A non-empty page is appended and advances the offset, for
                                    // example from 10 to 20 for ten rows. An empty page leaves
                                    // isLoading true, so no more search pages are requested for
                                    // this query.
                                    if (friendsList != null && friendsList.size() > 0 && searchFriendsAdapter !=null) {
                                        searchFriendsAdapter.addAll(friendsList);
                                        Log.d(TAG, "infaluteUI: before setAdapter");
                                        updateSearchedUserList(friendsList);
                                        isLoading = false;
                                        progressBarLoading.setVisibility(View.GONE);

                                    } else {
                                        isLoading = true;
                                        progressBarLoading.setVisibility(View.GONE);
                                    }
                                }else {
                                    // A failed request re-enables paging, so the next scroll to
                                    // the end retries at the same offset.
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
    }

    private void loadMore() {
        Log.v(TAG, "loadMore()");
        if(toeController.isConnectedToInternet(this)) {
            // Requests LIMIT rows from the current offset; offset moves forward by the page size
            // before the rows are appended.
            toeController.getUserFriendsList(LIMIT, String.valueOf(offset), currentUser.getUserName(), currentUser.getAccessToken())
                    .continueWith(new Continuation<Map<String, ToeUser>, Void>() {
                        @Override
                        public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                            if (!task.isFaulted()) {
                                List<ToeUser> list = new ArrayList<ToeUser>(task.getResult().values());
                                friendsList = (ArrayList<ToeUser>) list;
                                updateUsersList(friendsList);
                                friendsAdapter.addAll(friendsList);
                                // An empty page marks the end of the list, and isLoading stays
                                // true until updateContent resets it. A non-empty page goes
                                // through updateAdapter, which redraws the list and re-enables
                                // paging.
                                if (friendsList.size() > 0) {
                                    updateAdapter();
                                } else {
                                    isLoading = true;
                                    progressBarLoading.setVisibility(View.GONE);
                                }
                            }else {
                                // Failure, like being offline, re-enables paging so scrolling can
                                // retry.
                                isLoading = false;
                                progressBarLoading.setVisibility(View.GONE);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }else{
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Advances offset by the number of rows actually returned, so a short last page of 4 after 10
     * leaves it at 14; a null or empty list leaves it unchanged.
     */
    public void updateUsersList(ArrayList<ToeUser> friendsList) {
        Log.v(TAG, "updateUsersList()");
        if (friendsList != null && !friendsList.isEmpty()) {
            offset += friendsList.size();
        }
    }

    /**
     * Applies the updateUsersList rule to the search offset.
     */
    public void updateSearchedUserList(ArrayList<ToeUser> friendsList) {
        Log.v(TAG, "updateUsersList()");
        if (friendsList != null && !friendsList.isEmpty()) {
            offsetSearchedUser += friendsList.size();
        }
    }
    /**
     * Redraws the rows loadMore appended and ends the loading state.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            public void run() {
                friendsAdapter.notifyDataSetChanged();
                isLoading = false;
                progressBarLoading.setVisibility(View.GONE);
                Log.d(TAG, "notifyDataSetChanged");
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 90 and RESULT_OK is handled. When it reports a changed
        // user, the list reloads from the first page and the flag in this screen's own intent is
        // cleared.
        if (requestCode == 90 && resultCode == RESULT_OK) {
            boolean isUserChanged = data.getBooleanExtra("is_user_changed", false);
            if (isUserChanged) {
                updateContent();
                getIntent().putExtra("is_user_changed", false);
            }
        }
    }

    /**
     * Uses the analytics instance created in onCreate, so it must only be called after onCreate.
     */
    public void trackRemoveFriend() {
        mixpanel.track("Remove friend");
    }

    @Override
    public void onDestroy() {
        // Sends any queued analytics events before the screen is torn down.
        mixpanel.flush();
        super.onDestroy();
    }
    /**
     * Bus events may arrive off the UI thread, so toasts are shown through runOnUiThread. A ban
     * error shows the ToeException's own message, other ban failures get a generic string, and
     * other event types are ignored.
     */
    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case BanUserByModeratorOK:
                        Toast.makeText(ActivityFriendsUser.this, R.string.banned_user_success, Toast.LENGTH_SHORT).show();
                        break;
                    case BanUserByModeratorError:
                        if(busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getApplicationContext(), busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityFriendsUser.this, R.string.vote_for_ban_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }
}
