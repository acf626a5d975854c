/*
 * Shows the logged-in user's notifications in a paged list: it loads more near the bottom, fetches
 * newer items on pull-to-refresh and deletes items on a left swipe. onCreateView binds the views,
 * wires the scroll, refresh and swipe listeners and starts the first load. Each load goes through
 * toeController.loadNotifications, and its continuation runs on the UI thread, where a display
 * method updates the cursor ids and the adapter. The static firstId and lastId hold the ids at the
 * two ends of the loaded list and are shared by every instance. A swipe stages a delete that the
 * next scroll, pull or swipe check commits, and a DeleteNotificationOK bus event refills a list
 * that has become short.
 */
package com.talvimex.projecttoe.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.adapter.ToeNotificationRecyclerViewAdapter;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.WrapContentLinearLayoutManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentTabNotification extends FragmentBase implements Serializable {

    private static final String TAG = FragmentTabNotification.class.getName();
    /**
     * Page size, sent as a string on every request. The threshold of 10 in onEvent mirrors it.
     */
    private static final String LIMIT = "10";
    /**
     * Id of the last item of the most recent full load or appended page, passed as the cursor by
     * loadMore. It is static, so it outlives the fragment instance.
     */
    private static String lastId;
    /**
     * Id of the first item of the latest full load or refresh. refreshNotificationsList sends it
     * in the argument where the other two loads send null.
     */
    private static String firstId;

    private static List<ToeNotification> notifications;
    private ToeNotificationRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    /**
     * True while a page requested by the scroll listener or the delete event is pending, so those
     * paths never start a second request. updateAdapter and the failure and empty branches clear
     * it.
     */
    private boolean isLoading = false;
    /**
     * Raised in onDestroyView after the views are unbound, so a result that reaches updateAdapter
     * later does not touch the nulled fields.
     */
    private boolean killMe;
    /**
     * Sentinel "-1" for "no cursor": it is written to both ids before each full load and sent as
     * the last-id argument for first pages and refreshes.
     */
    private static final String DEFAULT_NOTIFICATION_ID = "-1";
    /**
     * A public static flag. onResume runs one refresh when it is set and then clears it.
     */
    public static boolean refreshNotificationList = false;

    private Unbinder unbinder;
    @BindView(R.id.notifications_list) RecyclerView notificationsListRecyclerView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.no_note_txt) TextView noNotificationText;
    private MixpanelAPI mixpanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cursors are static and may still hold ids from an earlier instance, so they are
        // reset for this one.
        firstId = DEFAULT_NOTIFICATION_ID;
        lastId = DEFAULT_NOTIFICATION_ID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_tab_notification, container, false);
        unbinder = ButterKnife.bind(this, view);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The list is laid out by the wrap-content manager, and the load-more check below reads
        // positions from it.
        notificationsListRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        mAdapter = new ToeNotificationRecyclerViewAdapter(toeController, getContext(), layerClient);
        notificationsListRecyclerView.setAdapter(mAdapter);
        notificationsListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notificationsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A staged swipe delete is committed on the next scroll state change, and that
                // event then skips the load-more check.
                if (mAdapter.hasPendingDelete()) {
                    mAdapter.doPendingDeleteNotification();
                } else {
                    Log.d(TAG, "isLoading =" + isLoading + "mAdapter.getItemCount()=" + mAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());
                    if (!isLoading) {
                        // Loads the next page once the last fully visible row is within four of
                        // the end. With 10 items, reaching position 6 (6 >= 10 - 4) triggers it.
                        // On an empty list the call returns -1, and -1 >= -4 also triggers it.
                        if (wrapContentLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= mAdapter.getItemCount() - 4) {
                            progressBar.setVisibility(View.VISIBLE);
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
                // As with scrolling, a pull that finds a staged delete only commits it and does
                // not fetch newer items.
                if (mAdapter.hasPendingDelete()) {
                    Log.d(TAG, "hasPendingDelete");
                    mAdapter.doPendingDeleteNotification();
                } else {
                    refreshNotificationsList();
                }

            }
        });
        // Set Orange Loading Icon on Refresh Icon
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dark_orange));
        // Starts the first page. The result arrives later, through displayNotifications.
        getNotifications();

        // Swipe-to-delete callback. Dragging is off (onMove returns false and there are no drag
        // directions), and only left swipes act.
        class MyItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {
            private ItemTouchHelper touchHelper = null;

            public MyItemTouchHelperCallback(int dragDirs, int swipeDirs) {
                super(dragDirs, swipeDirs);
            }

            /**
             * Set after construction because the ItemTouchHelper needs this callback in its own
             * constructor. onSwiped uses it to detach the swiped row's view from the helper.
             */
            public void setItemTouchHelper(ItemTouchHelper touchHelper) {
                this.touchHelper = touchHelper;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.d(TAG, "onSwiped direction: " + direction);
                ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder holder = (ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder;

                // A left swipe while online marks the holder as swiped and stages its deletion in
                // the adapter. Offline, the swipe does nothing.
                if (direction == ItemTouchHelper.LEFT) {
                    if (toeController.isConnectedToInternet(getActivity())) {
                        holder.swiped = true;
                        mAdapter.prepareDeleteNotification(viewHolder);
                        if (touchHelper != null) {
                            touchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                        }
                    }

                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Log.d(TAG, "getSwipeDirs");
                if (toeController.isConnectedToInternet(getActivity())) {
                    if (mAdapter.hasPendingDelete()) {
                        Log.d(TAG, "hasPendingDelete");
                        mAdapter.doPendingDeleteNotification();
                    } else {
                        ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder holder = (ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder;
                        return
                                (holder.swipeAction == 0 || holder.swiped) ? 0 :
                                        super.getSwipeDirs(recyclerView, viewHolder);
                    }
                }
                return 0;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // clearView, onSelectedChanged, onChildDraw and onChildDrawOver all pass
                // getSwipableView() to the default UI util rather than the whole item view, so
                // only that inner view is moved by the swipe.
                getDefaultUIUtil().clearView(((ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder).getSwipableView());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    getDefaultUIUtil().onSelected(((ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder).getSwipableView());
                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                getDefaultUIUtil().onDraw(canvas, recyclerView, ((ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder).getSwipableView(), dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                getDefaultUIUtil().onDrawOver(canvas, recyclerView, ((ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder) viewHolder).getSwipableView(), dX, dY, actionState, isCurrentlyActive);
            }
        }

        // No drag directions and LEFT swipes only. The helper is handed back to the callback
        // before it is attached, so onSwiped can reach it.
        MyItemTouchHelperCallback myItemTouchHelperCallback = new MyItemTouchHelperCallback(0, ItemTouchHelper.LEFT);
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        myItemTouchHelperCallback.setItemTouchHelper(swipeToDismissTouchHelper);
        swipeToDismissTouchHelper.attachToRecyclerView(notificationsListRecyclerView);

        // One tracking event is recorded each time the tab's view is created. Queued events are
        // flushed in onDestroy.
        mixpanel = MixpanelAPI.getInstance(getActivity().getApplication(), "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("Check notifications tab");
        return view;
    }

    /**
     * Full reload of the first page. It resets both cursors and passes null and the "-1" sentinel
     * as the two id arguments. It does nothing offline or when no user is logged in.
     */
    private void getNotifications() {
        firstId = DEFAULT_NOTIFICATION_ID;
        lastId = DEFAULT_NOTIFICATION_ID;
        // Offline, the cursors stay reset while the adapter keeps its current rows.
        if (!toeController.isConnectedToInternet(getActivity()))
            return;

        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (user != null) {
            toeController.loadNotifications(
                    user.getUserName(),
                    LIMIT,
                    null,
                    DEFAULT_NOTIFICATION_ID,
                    user.getAccessToken())
                    .continueWith(new Continuation<List<ToeNotification>, Void>() {
                        @Override
                        public Void then(Task<List<ToeNotification>> task) throws Exception {
                            // A failed load stops the pull indicator and only updates the empty
                            // text; the adapter keeps what it had.
                            if (!task.isFaulted()) {
                                displayNotifications(task.getResult());
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                checkEmptyView();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }


    /**
     * Replaces the adapter's whole list. A non-empty result sets lastId from its last item and
     * firstId from its first. A null or empty result clears the list and leaves both ids at the
     * "-1" that getNotifications set.
     */
    private void displayNotifications(List<ToeNotification> notifications) {
        if (notifications != null && !notifications.isEmpty()) {
            int len = notifications.size();
            lastId = notifications.get(len - 1).getNotificationId();
            firstId = notifications.get(0).getNotificationId();
            Log.d(TAG, "lastId Get = " + lastId);
            Log.d(TAG, "firstId Get = " + firstId);
            mAdapter.setNotificationsList(notifications);
        } else {
            mAdapter.setNotificationsList(new ArrayList<ToeNotification>());
        }
        updateAdapter();
    }

    /**
     * Requests the page after lastId. Callers set isLoading and show the progress bar first; the
     * offline branch and the failure path here undo both, and on success displayMoreNotifications
     * or updateAdapter does.
     */
    private void loadMore() {
        if (!toeController.isConnectedToInternet(getActivity())) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        if (user != null) {
            toeController.loadNotifications(
                    user.getUserName(),
                    LIMIT,
                    null,
                    lastId,
                    user.getAccessToken())
                    .continueWith(new Continuation<List<ToeNotification>, Void>() {
                        @Override
                        public Void then(Task<List<ToeNotification>> task) throws Exception {
                            if (!task.isFaulted()) {
                                displayMoreNotifications(task.getResult());
                            } else {
                                isLoading = false;
                                progressBar.setVisibility(View.GONE);
                                checkEmptyView();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Appends a page and moves lastId to its last item, so the next loadMore continues after it.
     * An empty page ends loading and leaves lastId as it is, so reaching the end again asks for
     * the same cursor.
     */
    private void displayMoreNotifications(List<ToeNotification> notifications) {
        if (notifications != null && !notifications.isEmpty()) {
            int len = notifications.size();
            lastId = notifications.get(len - 1).getNotificationId();
            Log.d(TAG, "lastNotification LoadMore = " + lastId);
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user != null) {
                mAdapter.appendMoreNotifications(notifications);
                updateAdapter();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            checkEmptyView();
        }
    }

    /**
     * Asks for items relative to firstId while online. setRefreshing(false) at the end runs as
     * soon as the request is issued, and also when offline, without waiting for the result.
     */
    void refreshNotificationsList() {
        if (toeController.isConnectedToInternet(getActivity())) {

            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user == null) return;

            toeController.loadNotifications(
                    user.getUserName(),
                    LIMIT,
                    firstId,
                    DEFAULT_NOTIFICATION_ID,
                    user.getAccessToken())
                    .continueWith(new Continuation<List<ToeNotification>, Void>() {
                        @Override
                        public Void then(Task<List<ToeNotification>> task) throws Exception {
                            if (!task.isFaulted()) {
                                displayRefreshNotificationsList(task.getResult());
                            } else {
                                Log.d(TAG, "refreshNotificationsList isFaulted");
                                swipeRefreshLayout.setRefreshing(false);
                                checkEmptyView();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
        Log.d(TAG, "refreshNotificationsList");
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Hands the new items to addNewNotifications and moves firstId to the first of them. lastId is
     * unchanged, so paging still continues from the old tail. An empty result stops the indicator
     * and updates the empty text.
     */
    private void displayRefreshNotificationsList(List<ToeNotification> notifications) {
        if (notifications != null && !notifications.isEmpty()) {
            firstId = notifications.get(0).getNotificationId();
            Log.d(TAG, "lastId Refresh = " + lastId);
            Log.d(TAG, "firstId Refresh = " + firstId);
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user != null) {
                mAdapter.addNewNotifications(notifications);
                updateAdapter();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            checkEmptyView();
        }
    }

    /**
     * Shared tail of every successful load: it notifies the adapter, clears isLoading, hides the
     * progress bar and refreshes the empty text. The killMe check skips all of this once
     * onDestroyView has unbound the views.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!killMe) {
                    mAdapter.notifyDataSetChanged();
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    checkEmptyView();
                }
            }
        });

    }

    /**
     * Shows the empty-state text only when the adapter has no rows (count < 1).
     */
    private void checkEmptyView() {
        if (mAdapter.getItemCount() < 1) {
            noNotificationText.setVisibility(View.VISIBLE);
        } else {
            noNotificationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        killMe = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;
                // Back opens ActivityUserTabs on the news feed tab instead of the default
                // handling. Only ACTION_DOWN is consumed, so the matching ACTION_UP returns false
                // and is passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(getContext(), ActivityUserTabs.class);
                    intent.putExtra("New_Tab_Position_Info", TabState.NewsFeed);
                    getContext().startActivity(intent);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Bus subscriber. The handler is posted to the UI thread because it reads the adapter and
     * changes views.
     */
    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (busEvent.getType()) {
                    case DeleteNotificationOK: {
                        Log.d(TAG, "DeleteNotificationOK event ");
                        // 10 matches the page size in LIMIT. When a delete drops the list below
                        // one page, the next page is fetched to fill it, unless a page is
                        // already loading.
                        if (mAdapter != null && !isLoading && mAdapter.getItemCount() < 10) {
                            Log.d(TAG, "after delete less than 10. load more");
                            isLoading = true;
                            loadMore();
                        }
                        // Runs whether or not a load was started, so the empty text reflects the
                        // count right after the delete.
                        checkEmptyView();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void refresh() {
        super.refresh();
        Log.d(TAG, "Notification tab refresh");
        // Fetches newer items the way a pull does, but without first committing a staged delete.
        refreshNotificationsList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after the refresh is started, so each time it is set triggers one
        // refresh.
        if (refreshNotificationList) {
            refreshNotificationsList();
            refreshNotificationList = false;
        }
    }
    @Override
    public void onDestroy() {
        // Sends queued analytics events before the fragment goes away.
        mixpanel.flush();
        super.onDestroy();
    }
}
