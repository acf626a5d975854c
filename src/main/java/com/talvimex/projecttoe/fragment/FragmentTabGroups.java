/*
 * Shows the user's support groups and a paged list of recommended groups in a pull-to-refresh
 * ListView, with create and join buttons as the first row. updateContent resets the page offset
 * START and calls getGroups, which fetches the support networks, then the first recommended page,
 * and then calls inflateUI on the UI thread to build a new adapter. Scrolling near the end calls
 * loadMore, which appends the next recommended page at START, and isLoading keeps only one
 * scroll-triggered request in flight. onDestroyView sets killMe, and late callbacks check it or
 * the view fields for null before touching views.
 */
package com.talvimex.projecttoe.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroup;
import com.talvimex.projecttoe.activity.ActivityJoinGroup;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.adapter.SupportNetworkAdapter;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabGroups extends FragmentBase {
    private static final String TAG = FragmentTabGroups.class.getName();
    /**
     * Page size for recommended groups, passed as a string. A first page of 10 items sets START to
     * 10, and the next loadMore asks for items from offset 10.
     */
    private static final String LIMIT = "10";
    /**
     * Shared by startGroup and joinGroup, so a RESULT_OK from either activity reloads the list in
     * onActivityResult.
     */
    public static final int GROUPS_REQUEST_CODE = 88;
    /**
     * Static, so code outside this instance can set it to ask for a reload on the next onResume,
     * which then clears it.
     */
    public static boolean refreshRequests = false;
    private MixpanelAPI mixpanel;
    /**
     * True from the scroll that starts loadMore until its callback or offline branch resets it, so
     * a second page request can't start meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Offset of the next recommended page: zeroed by updateContent, set to the first page's size
     * in getGroups and moved forward by each successful loadMore.
     */
    private int START = 0;
    /**
     * Set once in onDestroyView and never cleared. It stops async callbacks from using views that
     * unbind has nulled.
     */
    private boolean killMe;
    private Unbinder unbinder;

    /**
     * Replaced on every full reload. loadMore appends to whichever instance is current.
     */
    SupportNetworkAdapter groupsAdapter;
    /**
     * Filled in turn by the two fetch steps of one reload. Each updateContent creates a new one,
     * so overlapping reloads don't write into the same holder.
     */
    private class Groups {
        List<Network> support;
        List<Network> recommended;
    }

    @BindView(R.id.swipeRefresh_groups) SwipeRefreshLayout mSwipeRefreshGroups;
    @BindView(R.id.groups_list) ListView groupsList;
    @BindView(R.id.progressbar_loading_groups) ProgressBar progressBarLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_tab_groups, container,false);
        // Must run before the listener setup below, which dereferences the bound fields.
        unbinder = ButterKnife.bind(this, view);

        //scroll down listener
        groupsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No page is requested until inflateUI has set a non-empty adapter.
                if (groupsList.getAdapter() == null || groupsList.getAdapter().getCount() == 0) {
                    return;
                }
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                Log.d(TAG, "visibleItemCount= " + visibleItemCount + ".firstVisibleItem= " +
                        firstVisibleItem + " .totalItemCount= " + totalItemCount);
                Log.d(TAG, "totalItemCount -3= " + (totalItemCount - 3));
                // Example: firstVisibleItem 5 and visibleItemCount 6 give lastVisibleItem 11, and
                // with totalItemCount 14 the check 11 >= 11 starts a load. The count includes the
                // button and header rows.
                if (lastVisibleItem >= totalItemCount - 3 && !isLoading) {
                    progressBarLoading.setVisibility(View.VISIBLE);
                    isLoading = true;
                    loadMore();
                }
            }
        });

        //refresh
        mSwipeRefreshGroups.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads without passing the support list to the host activity.
                updateContent(false);
            }
        });
        mSwipeRefreshGroups.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dark_orange));

        // Runs on every view creation, so returning to this view fetches the data again.
        updateContent(false);

        // Kept for trackJoinGroup and flushed in onDestroy.
        mixpanel = MixpanelAPI.getInstance(this.getActivity().getApplication(), "YOUR_MIXPANEL_TOKEN");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the support networks, then the first recommended page, filling groups before
     * inflateUI runs. If either fetch faults, the later onSuccess steps are skipped, the list is
     * not rebuilt and only the refresh spinner is stopped.
     */
    private void getGroups(final Groups groups, final boolean doRefreshNewsFeed) {
        // Without a connection or a logged-in user, the else branch only stops the spinner and
        // leaves the current list as it is.
        final ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (toeController.isConnectedToInternet(getActivity()) && user != null) {
            final ToeUser finalUser = user;
            toeController.getSupportNetworks(user.getUserName(), user.getAccessToken()).onSuccess(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {
                    final List<Network> networks = task.getResult();
                    // Only reloads asked for with doRefreshNewsFeed pass the new support list to
                    // the host activity and refresh its tab 0.
                    if (getActivityUserTabs() != null && doRefreshNewsFeed) {
                        getActivityUserTabs().updateCurrentUserSupportGroups(networks);
                        getActivityUserTabs().refreshTab(0);
                    }
                    // Stored for inflateUI, which reads it only after the recommended page has
                    // also arrived.
                    groups.support = networks;
                    Log.d(TAG, "support fetched");
                    return null;
                }
            }).onSuccess(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // This nested chain is not returned, so the outer task completes without
                    // waiting for it. Only the final step is posted to the UI thread.
                    toeController.getRecommendedSupportNetworks(finalUser.getUserName(), finalUser.getAccessToken(), LIMIT, 0)
                            .onSuccess(new Continuation<List<Network>, Void>() {
                        @Override
                        public Void then(Task<List<Network>> task) throws Exception {
                            // This first page is requested from offset 0, which matches the START
                            // that updateContent just reset.
                            List<Network> networks = task.getResult();
                            groups.recommended = networks;
                            Log.d(TAG, "recommended fetched");
                            return null;
                        }
                    }).continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            // A fault skips inflateUI, so the old list stays on screen while START
                            // keeps the 0 that updateContent set.
                            if (task.isFaulted()) {
                                Log.e(TAG, "recommended fetch failed", task.getError());
                                if (mSwipeRefreshGroups != null)
                                    mSwipeRefreshGroups.setRefreshing(false);
                            } else if (!killMe) {
                                // START becomes the first page's size, so 10 items make the next
                                // loadMore start at offset 10. The killMe check above skips the
                                // rebuild once the view's fields are unbound.
                                START = groups.recommended.size();
                                inflateUI(groups);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // Only a fault in the support step or its callback arrives here faulted. The
                    // recommended fetch reports its result in its own continuation.
                    if (task.isFaulted()) {
                        Log.e(TAG, "support fetch failed", task.getError());
                        if (mSwipeRefreshGroups != null)
                            mSwipeRefreshGroups.setRefreshing(false);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // Nothing is fetched here, so only the refresh spinner is stopped.
            if (mSwipeRefreshGroups != null)
                mSwipeRefreshGroups.setRefreshing(false);
        }
    }

    /**
     * Builds one mixed list of header Views and Network items in display order: buttons row,
     * support header, support networks, recommended header, recommended networks. With 2 support
     * and 10 recommended networks that is 15 entries. The adapter is replaced rather than updated,
     * so pages that loadMore appended are dropped, which matches START starting again from the
     * first page.
     */
    private void inflateUI(final Groups groups) {
        List<Object> listItems = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // find the header layout
        View buttonsGroup = inflater.inflate(R.layout.groups_create_join_buttons_section, null);
        // The row layouts are inflated with no parent because the adapter hands them to the
        // ListView as rows.
        Button startGroupButton = buttonsGroup.findViewById(R.id.start_group_bttn);
        startGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Start Group CLICKED");
                startGroup(v);
            }
        });

        Button joinSupportGroupButton = buttonsGroup.findViewById(R.id.join_support_group_btn);
        joinSupportGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Joint support Group CLICKED");
                joinGroup(v);
            }
        });

        View supportGroupsHeader = inflater.inflate(R.layout.groups_textview_section, null);
        TextView supportGroupTxt = supportGroupsHeader.findViewById(R.id.group_header_txt);
        supportGroupTxt.setText(getString(R.string.support_group_txt));

        listItems.add(buttonsGroup);
        listItems.add(supportGroupsHeader);
        // If a list is null, its header row still appears, with no items under it.
        if (groups.support != null)
            listItems.addAll(groups.support);

        View recommendedSupportGroupsHeader = inflater.inflate(R.layout.groups_textview_section, null);
        TextView recommendedSupportGroupTxt = recommendedSupportGroupsHeader.findViewById(R.id.group_header_txt);
        recommendedSupportGroupTxt.setText(getString(R.string.recommended_support_group_txt));

        listItems.add(recommendedSupportGroupsHeader);
        if (groups.recommended != null)
            listItems.addAll(groups.recommended);
        Log.d(TAG, "inflateUI: all: " + listItems.size());

        if (groupsAdapter != null)
            groupsAdapter.clear();
        groupsAdapter = new SupportNetworkAdapter(getContext(), listItems, toeController, FragmentTabGroups.this);
        Log.d(TAG, "infaluteUI: before setAdapter");
        groupsList.setAdapter(groupsAdapter);
        groupsAdapter.notifyDataSetChanged();
        // stop the refresh indicator
        if (mSwipeRefreshGroups != null)
            mSwipeRefreshGroups.setRefreshing(false);
    }

    /**
     * Restarts paging from offset 0 and begins a fresh two-step fetch. Each call fills its own
     * Groups instance.
     */
    private void updateContent(boolean doRefreshNewsFeed) {
        Log.d(TAG, "updateContent()");
        this.START = 0;
        final Groups groups = new Groups();
        getGroups(groups, doRefreshNewsFeed);
    }

    /**
     * Asks for the next LIMIT recommended networks starting at START and appends them to the
     * current adapter.
     */
    private void loadMore() {
        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (toeController.isConnectedToInternet(getActivity()) && user != null) {
            // continueWith runs on failure too, so isLoading and the progress bar are always reset
            // and the next scroll can retry. START only moves on success. An empty page redraws
            // nothing, since a redraw calls onScroll, which would ask for the next page again.
            final int requestStart = START;
            // requestStart lets the callback see whether a reload changed START meanwhile. If the
            // page was requested at 10 and a refresh then reset START to 0, then 0 != 10 and the
            // page is dropped.
            toeController.getRecommendedSupportNetworks(user.getUserName(), user.getAccessToken(), LIMIT, START).continueWith(new Continuation<List<Network>, Void>() {
                @Override
                public Void then(Task<List<Network>> task) throws Exception {
                    if (!task.isFaulted() && !task.getResult().isEmpty() && START == requestStart) {
                        Log.d(TAG, "getRecommendedSupportNetworks onSuccess");
                        List<Network> networkResult =task.getResult();
                        // For example, START 10 plus 10 results gives 20.
                        START = START + networkResult.size();
                        groupsAdapter.addAll(networkResult);
                        updateAdapter();
                    }
                    isLoading = false;
                    // Once killMe is set, the bound progress bar field is null and is left
                    // untouched.
                    if (!killMe)
                        progressBarLoading.setVisibility(View.GONE);
                    return null;
                }

            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // Resetting the flag lets a later scroll try again once a connection or user is
            // present.
            isLoading = false;
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the list after items are appended and hides both loading indicators. Nothing happens
     * once killMe is set.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (!killMe) {
                    groupsAdapter.notifyDataSetChanged();
                    progressBarLoading.setVisibility(View.GONE);
                    Log.d(TAG, "notifyDataSetChanged");
                    if (mSwipeRefreshGroups != null)
                        mSwipeRefreshGroups.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound fields and throws if called twice. killMe then tells pending
        // callbacks not to use them.
        unbinder.unbind();
        killMe = true;
    }

    /**
     * Started for a result, so a RESULT_OK on return reloads the groups through onActivityResult.
     */
    public void startGroup(View v) {
        Intent createNewGroup = new Intent(getActivity(), ActivityCreateGroup.class);
        startActivityForResult(createNewGroup, GROUPS_REQUEST_CODE);
    }

    public void joinGroup(View v) {
        Intent joinGroup = new Intent(getActivity(), ActivityJoinGroup.class);
        startActivityForResult(joinGroup, GROUPS_REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshRequests is static, so the first instance that resumes reloads and clears it.
        if (refreshRequests) {
            Log.d(TAG, "Requests onResume FragmentTabGroups true");
            updateContent(true);
            refreshRequests = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "FragmentTabGroups onActivityResult");
        // Only results for GROUPS_REQUEST_CODE with RESULT_OK reload, and they also update the
        // host activity's support groups.
        if (requestCode == GROUPS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, " data: " + data);
            updateContent(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the fragment to be focusable
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();

        // The root view only receives key events while it has focus, which the two lines above set
        // up.
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        // handle back
                        Intent intent = new Intent(getContext(), ActivityUserTabs.class);
                        // Back opens ActivityUserTabs on the news feed tab. Returning true
                        // consumes the key, so default back handling doesn't run.
                        intent.putExtra("New_Tab_Position_Info", TabState.NewsFeed);
                        getContext().startActivity(intent);

                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void trackJoinGroup() {
        // Records the event on the instance set up in onCreateView.
        mixpanel.track("Join group");
    }

    @Override
    public void onDestroy() {
        // Sends queued events, such as those from trackJoinGroup, before the fragment is
        // destroyed.
        mixpanel.flush();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
        Log.d(TAG, "Refresh groups.");
        // Does a full reload that also passes the support list to the host activity and refreshes
        // its tab 0.
        updateContent(true);
    }
}
