package com.talvimex.projecttoe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.adapter.ToeFriendRequestsListAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 2: the friend requests the user has received, then the friends the server suggests, which
 * are paged in as the list scrolls. Confirm, delete, add and dismiss are done by the adapter, which
 * removes the row at once; a failed call reloads the list, so the row comes back.
 */
public class FragmentTabRequest extends FragmentBase {
    private static final String TAG = FragmentTabRequest.class.getName();
    /**
     * Page size for suggested friends, passed as a string; start is the offset of the next page.
     */
    private static final String LIMIT = "10";
    /**
     * Static, so other screens can ask for a reload without a reference to the tab; onResume
     * reloads once and clears it.
     */
    public static boolean refreshRequests = false;
    private MixpanelAPI mixpanel;
    /**
     * Blocks the scroll listener from starting another page load. It stays true after an empty
     * page, so paging stops at the end until the next reload.
     */
    private boolean isLoading = false;
    private int start = 0;

    private ToeFriendRequestsListAdapter requestsAdapter;
    private SwipeRefreshLayout swipeRefreshRequests;
    private ListView requestsList;
    private ProgressBar progressBarLoading;

    private class Requests {
        List<ToeUser> received;
        List<ToeUser> suggested;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_tab_request, container, false);
        swipeRefreshRequests = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh_requests);
        requestsList = (ListView) view.findViewById(R.id.requests_list);
        progressBarLoading = (ProgressBar) view.findViewById(R.id.progressbar_loading_requests);

        requestsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts once the first list has been built, when the last visible row is
                // within three of the end.
                if (requestsAdapter != null && !isLoading && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    isLoading = true;
                    progressBarLoading.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }
        });

        swipeRefreshRequests.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        });
        swipeRefreshRequests.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dark_orange));

        updateContent();

        mixpanel = MixpanelAPI.getInstance(this.getActivity().getApplication(), "YOUR_MIXPANEL_TOKEN");
        return view;
    }

    /**
     * Fetches the received requests, then the first page of suggestions, and rebuilds the list.
     * The controller answers null for a failed call: a failed request fetch leaves the list as it
     * is, and failed suggestions show as none.
     */
    private void updateContent() {
        Log.d(TAG, "updateContent()");
        final ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (user == null || !toeController.isConnectedToInternet(getActivity())) {
            stopLoading();
            return;
        }
        isLoading = true;
        final Requests requests = new Requests();
        toeController.getUserFriendRequests(user.getUserName(), user.getAccessToken()).onSuccessTask(new Continuation<List<ToeUser>, Task<List<ToeUser>>>() {
            @Override
            public Task<List<ToeUser>> then(Task<List<ToeUser>> task) throws Exception {
                requests.received = task.getResult();
                Log.d(TAG, "request friends fetched");
                return toeController.getUserSuggestionFriend(user.getUserName(), user.getAccessToken(), LIMIT, 0);
            }
        }).onSuccess(new Continuation<List<ToeUser>, Void>() {
            @Override
            public Void then(Task<List<ToeUser>> task) throws Exception {
                requests.suggested = task.getResult() != null ? task.getResult() : new ArrayList<ToeUser>();
                // The page may have been closed while the calls ran.
                if (getView() != null) {
                    if (requests.received != null) {
                        inflateUI(requests);
                    }
                    stopLoading();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The list in this order: requests header, requests or a "none" row, suggestions header,
     * suggestions. Header Views and ToeUser items share one adapter.
     */
    private void inflateUI(Requests requests) {
        List<Object> listItems = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        listItems.add(header(inflater, R.string.friend_requests_header));
        if (requests.received.isEmpty()) {
            TextView noRequests = (TextView) inflater.inflate(R.layout.no_friends_request_layout, requestsList, false);
            noRequests.setText(R.string.no_friend_requests);
            listItems.add(noRequests);
        } else {
            listItems.addAll(requests.received);
        }
        listItems.add(header(inflater, R.string.suggested_friends_header));
        listItems.addAll(requests.suggested);
        start = requests.suggested.size();
        Log.d(TAG, "inflateUI: requests: " + requests.received.size() + ", suggested: " + requests.suggested.size());

        requestsAdapter = new ToeFriendRequestsListAdapter(getContext(), listItems, toeController, this);
        requestsList.setAdapter(requestsAdapter);
    }

    private View header(LayoutInflater inflater, int textId) {
        View header = inflater.inflate(R.layout.groups_textview_section, requestsList, false);
        header.setId(R.id.groups_section_id);
        ((TextView) header.findViewById(R.id.group_header_txt)).setText(textId);
        return header;
    }

    private void stopLoading() {
        isLoading = false;
        swipeRefreshRequests.setRefreshing(false);
        progressBarLoading.setVisibility(View.GONE);
    }

    private void loadMore() {
        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (user == null || !toeController.isConnectedToInternet(getActivity())) {
            stopLoading();
            return;
        }
        final ToeFriendRequestsListAdapter adapter = requestsAdapter;
        toeController.getUserSuggestionFriend(user.getUserName(), user.getAccessToken(), LIMIT, start).onSuccess(new Continuation<List<ToeUser>, Void>() {
            @Override
            public Void then(Task<List<ToeUser>> task) throws Exception {
                List<ToeUser> suggested = task.getResult();
                // A page for a list that has since been rebuilt is dropped.
                if (getView() == null || adapter != requestsAdapter) {
                    return null;
                }
                progressBarLoading.setVisibility(View.GONE);
                // A failed call (null) lets the next scroll retry; an empty page ends paging.
                if (suggested == null) {
                    isLoading = false;
                } else if (!suggested.isEmpty()) {
                    start = start + suggested.size();
                    requestsAdapter.addAll(suggested);
                    isLoading = false;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case AcceptFriendRequestOK:
                        Toast.makeText(getContext(), R.string.accept_friend_request_success_msg, Toast.LENGTH_SHORT).show();
                        // The new friend becomes someone to chat with.
                        participantProvider.refresh();
                        break;
                    case DeclineFriendRequestOK:
                        Toast.makeText(getContext(), R.string.decline_friend_request_success_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case SendFriendRequestOK:
                        Toast.makeText(getContext(), R.string.send_friend_request_success_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case AcceptFriendRequestFailed:
                    case DeclineFriendRequestFailed:
                    case SendFriendRequestFailed:
                    case RemoveSuggestedFriendFailed:
                        Log.d(TAG, "onEvent " + busEvent.getType() + ": reload");
                        updateContent();
                        break;
                }
            }
        });
    }

    public void trackAddFriend() {
        mixpanel.track("Add friend");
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back, while this page holds the focus, goes to the news feed tab like the other tabs.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(getContext(), ActivityUserTabs.class);
                    intent.putExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 0);
                    getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Sends queued analytics events before the fragment is destroyed.
        mixpanel.flush();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
        Log.d(TAG, "Refresh requests.");
        // Before its view exists the page loads when the view is made.
        if (getView() != null) {
            updateContent();
        }
    }
}
