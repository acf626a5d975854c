/*
 * Shows users whose names match the text typed in the search box, one page of USER_SEARCH_LIMIT at
 * a time, and appends further pages as the list is scrolled to its end. Each text change resets
 * SEARCH_START and calls loadSearchedUsers, which replaces the adapter with the first page. When
 * the end of the list is reached, onScroll calls loadMoreSearchedUsers if the box has text and
 * loadMore if it does not, and both append to that adapter. isLoading, SEARCH_START and the static
 * offset are shared by the text watcher, the scroll listener and the task continuations, which all
 * run on the UI thread.
 */
package com.talvimex.projecttoe.activity;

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
import com.talvimex.projecttoe.adapter.SearchUsersAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Activity that displays user search results as they type.
 */
public class ActivitySearchUsers extends ActivityBase
{
    private static final String TAG = ActivitySearchUsers.class.getName();

    private static final int DEFAULT_OFFSET = 0;

    /**
     * Page size passed as the limit of every search request.
     */
    public static final int USER_SEARCH_LIMIT = 10;

    @BindView(R.id.list_search_result)
    ListView listSearchResult;

    @BindView (R.id.autoCompleteSearch)
    AutoCompleteTextView autoCompleteSearch;

    // Swipe down to refresh feed
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Paging position used only by loadMore. It is static, so every instance of this activity
     * shares it, and it is reset to 0 in onCreate and on refresh.
     */
    private static int offset = 0;

    @BindView(R.id.search_progressBar)
    ProgressBar progressBarLoading;

    /**
     * Offset sent by loadSearchedUsers and loadMoreSearchedUsers. It is reset to 0 on each text
     * change, set to the size of the first page, then advanced by each appended page; for example,
     * a first page of 10 makes it 10 and a next page of 10 makes it 20.
     */
    private int SEARCH_START = 0;

    /**
     * Guards onScroll so that only one page request is in flight at a time. It stays set while a
     * search's first page loads and after an empty page, which ends paging until the text changes.
     */
    private boolean isLoading = false;

    /**
     * Logged-in user taken from global state; its user name and access token go with every search
     * request.
     */
    protected ToeUser currentUser;

    SearchUsersAdapter searchUsersAdapter;

    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        // Binding must come before the listener setup below, which dereferences
        // swipeRefreshLayout, listSearchResult and progressBarLoading.
        ButterKnife.bind(this);

        offset = 0;

        autoCompleteSearch = (AutoCompleteTextView)findViewById(R.id.autoCompleteSearch);

        //set the listener so it will refresh when activated
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh resets both paging counters and the text; emptying the text also fires
                // onTextChanged, which clears the adapter as well.
                offset = 0;
                autoCompleteSearch.setText("");
                SEARCH_START = 0;
                if (searchUsersAdapter != null)
                {
                    searchUsersAdapter.clear();
                    listSearchResult.setAdapter(searchUsersAdapter);
                }

                // The spinner is stopped at once because refresh makes no request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Progress spinner color
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dark_orange));


        SEARCH_START = 0; // Initial Search offset

        /**
         * Do the search after small prefix of 1 chars
         */
        autoCompleteSearch.setThreshold(1);

        autoCompleteSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged( Editable s )
            {
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start,
                                           int count, int after )
            {

            }

            @Override
            public void onTextChanged( CharSequence s, int start,
                                       int before, int count )
            {
                // The request below uses SEARCH_START as its offset, so resetting it here makes
                // the new text start from the first page.
                SEARCH_START = 0; // new text new search

                // An empty box sends no request; the shown list is cleared instead.
                if(!s.toString().equals(""))
                {
                    loadSearchedUsers(s.toString());
                }
                else
                {
                    if (searchUsersAdapter != null)
                    {
                        searchUsersAdapter.clear();
                        listSearchResult.setAdapter(searchUsersAdapter);
                    }
                }
            }
        });

        /*
        * Infinite scrolling for Feed Users Search
	     */
        listSearchResult.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount)
            {
                // No paging happens until a first page has put rows in the list.
                if(listSearchResult.getAdapter() == null ||
                        listSearchResult.getAdapter().getCount() == 0)
                {
                    return;
                }

                // If the user is currently loading then we do not need to
                // continue, as there must be currently an async task running
                int l = visibleItemCount + firstVisibleItem;
                Log.d(TAG, "visibleItemCount=" + visibleItemCount +
                        ".firstVisibleItem="+firstVisibleItem + " .totalItemCount=" + totalItemCount);
                // l is the index just past the last visible row, so reaching totalItemCount means
                // the last row is on screen. For example, with 10 rows visible from row 5 out of
                // 15, l is 10 + 5 = 15 >= 15, so a page is requested.
                if(!isLoading && l >= totalItemCount)
                {
                    // Otherwise if we we reached the end of the list then we must
                    // we must load data into our list, but set the boolean to
                    // true so that we prevent any more loads from happening
                    // until the last async task has returned.
                    if(autoCompleteSearch != null &&
                            autoCompleteSearch.getText() != null &&
                            !autoCompleteSearch.getText().toString().equals(""))
                    {
                        // progress bar
                        progressBarLoading.setVisibility(View.VISIBLE);
                        // Set before the request so that later scroll events are skipped while it
                        // runs; the continuation clears it.
                        isLoading = true;

                        loadMoreSearchedUsers(autoCompleteSearch.getText().toString());
                    }
                    else
                    {
                        // progress bar
                        progressBarLoading.setVisibility(View.VISIBLE);
                        isLoading = true;
                        // With an empty box, loadMore pages by the static offset instead of by
                        // SEARCH_START.
                        loadMore();
                    }
                }
            }
        });

        mixpanel =
          MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true without inflating anything leaves the options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the first page for searchTxt and replaces the adapter with it. It returns silently
     * without a token, without a user name, or when offline. onSuccess skips the continuation when
     * the request faults or is cancelled, so isLoading stays set and the progress bar is not reset
     * on that path.
     */
    private void loadSearchedUsers(final String searchTxt)
    {
        offset = 0; // reset paging on every load
        // Set first so that onScroll cannot request a next page while the first page is loading.
        isLoading = true;

        if(currentUser.getAccessToken() == null ||
          currentUser.getUserName() == null ||
          !toeController.isConnectedToInternet(getApplicationContext()))
        {
            return;
        }

        toeController.getSearchedUsers(  currentUser.getUserName(),
                currentUser.getAccessToken(),
                searchTxt,
                USER_SEARCH_LIMIT,
                SEARCH_START).onSuccess(new Continuation<List<NetworkUser>, Void>()
        {
            @Override
            public Void then(Task<List<NetworkUser>> task) throws Exception
            {
                // A reply for text that is no longer in the search box is dropped.
                if(!searchTxt.equals(String.valueOf(autoCompleteSearch.getText())))
                {
                    return null;
                }

                List<NetworkUser> listItems = task.getResult();

                // A null result clears the list but keeps the existing adapter object, so later
                // pages still append to it.
                if(task.getResult() == null)
                {
                    if (searchUsersAdapter != null)
                    {
                        searchUsersAdapter.clear();
                        listSearchResult.setAdapter(searchUsersAdapter);
                    }
		        }
                else
                {
                    // A new adapter is built for each first page; the result is cast to ArrayList,
                    // so the controller must return one.
                    searchUsersAdapter = new SearchUsersAdapter(ActivitySearchUsers.this,
		                    R.layout.item_like_users_layout,
                            (ArrayList) listItems,
                            toeController,
                            layerClient);

                    listSearchResult.setAdapter(searchUsersAdapter);

                    // The next page starts after the rows just shown; for example, 10 rows set
                    // SEARCH_START to 10.
                    SEARCH_START = listItems.size();
                }

                isLoading = false;
                progressBarLoading.setVisibility(View.GONE);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loadMoreSearchedUsers(String searchTxt)
    {
        // Unlike loadSearchedUsers, an early return here clears isLoading and hides the progress
        // bar, so a later scroll can try again.
        if(currentUser == null ||
          currentUser.getAccessToken() == null ||
          currentUser.getUserName() == null ||
          !toeController.isConnectedToInternet(getApplicationContext()))
        {
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
            return;
        }

        toeController.getSearchedUsers(currentUser.getUserName(),
                                                          currentUser.getAccessToken(),
                                                          searchTxt,
                                                          USER_SEARCH_LIMIT,
                                                          SEARCH_START).continueWith(new Continuation<List<NetworkUser>, Void>()
        {
            @Override
            public Void then(Task<List<NetworkUser>> task) throws Exception
            {
                // continueWith also runs when the request fails, so faults and cancellations
                // release the paging guard here.
                if (task.isFaulted() || task.isCancelled())
                {
                    isLoading = false;
                    progressBarLoading.setVisibility(View.GONE);
                    return null;
                }

                autoCompleteSearch.setThreshold(1);

                List<NetworkUser> listItems = task.getResult();

                // A null or empty page leaves SEARCH_START unchanged and isLoading set, so no
                // more pages are requested until the text changes.
                if(listItems != null && listItems.size() > 0 && searchUsersAdapter != null)
                {
                    searchUsersAdapter.addAll(listItems);
                    Log.d(TAG, "infaluteUI: before setAdapter");

                    SEARCH_START += listItems.size();
                    isLoading = false;
                }

                // The progress bar is hidden on every completed path, even when paging stays
                // locked.
                progressBarLoading.setVisibility(View.GONE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loadMore()
    {
        // Reached only when the box is empty; the request sends the current text with the static
        // offset.
        if (!toeController.isConnectedToInternet(this))
        {
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);

            return;
        }

        toeController.getSearchedUsers
        (
            currentUser.getUserName(),
            currentUser.getAccessToken(),
            String.valueOf(autoCompleteSearch.getText()),
            USER_SEARCH_LIMIT,
            offset
        ).continueWith(new Continuation<List<NetworkUser>, Void>()
        {
            @Override
            public Void then(Task<List<NetworkUser>> task) throws Exception
            {
                if (!task.isFaulted())
                {
                    List<NetworkUser> usersResult = task.getResult();
                    // updateUsersList advances offset before the rows are appended, so the next
                    // request starts after them.
                    updateUsersList(usersResult);

                    if (task.getResult() != null)
                    {
                        // searchUsersAdapter must already exist here, and only loadSearchedUsers
                        // creates it.
                        searchUsersAdapter.addAll(usersResult);
                        // An empty page skips updateAdapter, so isLoading stays set and no further
                        // page is requested.
                        if(usersResult.size() > 0)
                        {
                            updateAdapter();
                        }
                    }
                    else
                    {
                        // Loading more items failed
                        isLoading = true;
                        progressBarLoading.setVisibility(View.GONE);
                    }
                }
                else
                {
                    isLoading = false;
                    progressBarLoading.setVisibility(View.GONE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR); // continuation runs on the Android UI thread
    }

    /**
     * @param membersList List of Users
     */
    public void updateUsersList(List<NetworkUser> membersList)
    {
        // Null or empty lists leave offset unchanged; for example, 10 users move it from 20 to 30.
        if(membersList != null && !membersList.isEmpty())
        {
            // advance the paging offset by the number of users received
            offset += membersList.size();
        }
    }

    private void updateAdapter()
    {
        // runOnUiThread runs the body at once when already on the UI thread, as it is when called
        // from the continuation.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Redraws the rows appended by addAll, then clears isLoading so that onScroll can
                // request the next page.
                searchUsersAdapter.notifyDataSetChanged();

                progressBarLoading.setVisibility(View.GONE);
                isLoading = false;

                if (swipeRefreshLayout != null)
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent)
    {
        // Toasts and tracking run on the UI thread, whatever thread posted the event.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch(busEvent.getType())
                {
                    case SendFriendRequestOK:
                    {
                        Log.d(TAG, "Send Friend Request Succeed");
                        Toast.makeText(ActivitySearchUsers.this,
                                       R.string.send_friend_request_success_msg,
                                       Toast.LENGTH_LONG).show();

                        // Only successful friend requests are recorded with Mixpanel.
                        mixpanel.track("Add friend");
                        break;
                    }

                    case SendFriendRequestFailed:
                    {
                        Log.d(TAG, "Send Friend Request Failed");
                        Toast.makeText(ActivitySearchUsers.this,
                                       R.string.send_friend_request_failed_msg,
                                       Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Any other event type is ignored.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Sends queued Mixpanel events before the activity goes away.
        mixpanel.flush();
        super.onDestroy();
    }
}
