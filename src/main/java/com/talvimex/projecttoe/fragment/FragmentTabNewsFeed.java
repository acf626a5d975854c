/*
 * Shows the user's news feed in a RecyclerView, paging posts from toeController.loadPosts ten at a
 * time by post id. getPosts resets firstId and lastId and replaces the whole list. Scrolling near
 * the end calls loadMore, which asks for posts after lastId and appends them, and pull-to-refresh
 * asks again with firstId and prepends the result. Each continuation runs on the UI thread and
 * finishes either through updateAdapter or through a fault or empty branch that stops the spinners
 * and re-checks the empty view. The adapter and both ids are static, so all instances share them.
 * Swiping a post right prepares its deletion, and bus events and activity results trigger toasts,
 * reloads or single-post updates.
 */
package com.talvimex.projecttoe.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityAddPost;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.talvimex.projecttoe.util.WrapContentLinearLayoutManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class FragmentTabNewsFeed extends FragmentBase {


    /**
     * Request codes matched in onActivityResult: an OK result under 35 triggers a refresh, and an
     * OK result under 40 carries either an updated post or a blocked-user flag.
     */
    public static final int Add_NEW_POST_REQUEST_CODE = 35;
    public static final int OPEN_POST_REQUEST_CODE = 40;
    /**
     * Page size, sent to loadPosts as a string; the DeletePostOK refill check uses the same
     * number, 10.
     */
    private static final String LIMIT = "10";
    /**
     * Static, so every instance shares it and updateAdapterAfterChangeProfPic can reach it without
     * an instance; each onCreateView replaces it with a new, empty adapter.
     */
    private static ToeNewsFeedRecyclerViewAdapter mAdapter;
    private static final String IS_PUBLIC = "1";
    /**
     * Marks an unset post id: firstId and lastId hold it until a non-empty page arrives, and
     * getPosts sends it in place of a paging id.
     */
    private static final String DEFAULT_POST_ID = "-1";
    private static final String TAG = FragmentTabNewsFeed.class.getName();
    /**
     * Ids of the top and bottom posts loaded so far; refreshPostsList sends firstId and loadMore
     * sends lastId. Because both are static, they are reset in onCreate and getPosts.
     */
    private static String firstId;
    private static String lastId;
    private Unbinder unbinder;

    @BindView(R.id.posts_list)
    RecyclerView postsListRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.load_more_posts_progressBar)
    ProgressBar loadMoreProgressBar;


    @BindView(R.id.dim_newsfeed_view)
    LinearLayout dimNewsfeedView;

    @BindView(R.id.empty_posts_view)
    LinearLayout emptyPostView;

    private LinearLayoutManager mLinearLayoutManager;
    private WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    /**
     * Keeps overlapping load-more requests from starting; it is set before loadMore and cleared by
     * updateAdapter or by the fault and empty-page branches.
     */
    private boolean isLoading = false;
    /**
     * Group ids copied from the user in getPosts and reused by loadMore, refreshPostsList and the
     * add-post intent; stays null if getPosts had no connection or no user.
     */
    private String supportGroupsIds;

    /**
     * Set in onDestroyView so that an updateAdapter body running later does not touch views that
     * have been unbound.
     */
    private boolean killMe;
    private View fragmentView;

    private MixpanelAPI mixpanel;
    /**
     * Lets the Utilities check run only after the first successful page load of each view
     * creation.
     */
    private boolean isFirstTimeToCallTwilioAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static ids may still hold values from an earlier instance, so they start from the
        // sentinel here.
        firstId = DEFAULT_POST_ID;
        lastId = DEFAULT_POST_ID;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        fragmentView = inflater.inflate(R.layout.fragment_tab_news_feed, container, false);
        // Every @BindView field is null until this call, so binding must come before any view
        // access below.
        unbinder = ButterKnife.bind(this, fragmentView);

        isFirstTimeToCallTwilioAPI = true;

        // The help overlay depends on the host activity's launch intent, so it reappears on every
        // view creation while display_help is set.
        if (isDisplayHelp()) {
            displayDimmedBackground();
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        postsListRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        // Each new view gets a fresh adapter, which drops the posts of any previous view; getPosts
        // below fills it.
        mAdapter = new ToeNewsFeedRecyclerViewAdapter(toeController, getContext(), this, layerClient);
        postsListRecyclerView.setAdapter(mAdapter);
        postsListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        postsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Each scroll-state change, pull-to-refresh and swipe-direction query calls
                // doPendingDeleteMyPost, which pairs with prepareDeleteMyPost in onSwiped.
                mAdapter.doPendingDeleteMyPost();

                Log.d(TAG, "isLoading =" + isLoading + " .mAdapter.getItemCount()=" + mAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());

                // Prefetch threshold: with 20 items, reaching completely visible position 16 (20 -
                // 4) starts a load. isLoading stops the repeated scroll events that follow from
                // sending another request before the current one ends.
                if (!isLoading && (wrapContentLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= mAdapter.getItemCount() - 4)) {
                    ACRA.log.d(TAG, "mfarag, loadMoreProgressBar : " + loadMoreProgressBar);
                    // If the bound field is null, the progress bar is looked up again in the
                    // inflated view.
                    if (loadMoreProgressBar == null) {
                        loadMoreProgressBar = (ProgressBar) fragmentView.findViewById(R.id.load_more_posts_progressBar);
                        ACRA.log.d(TAG, "mfarag, loadMoreProgressBar : " + loadMoreProgressBar);
                    }
                    ACRA.log.d(TAG, "mfarag, loadMoreProgressBar : " + loadMoreProgressBar);
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    loadMore();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAdapter.doPendingDeleteMyPost();
                refreshPostsList();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dark_orange));

        //Swipe and Delete for OwnPost
        class MyItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

                    /**
                     * Set after construction because the ItemTouchHelper needs this callback
                     * before it exists; onSwiped uses it only when it is non-null.
                     */
                    private ItemTouchHelper touchHelper = null;

                    public MyItemTouchHelperCallback(int dragDirs, int swipeDirs) {
                        super(dragDirs, swipeDirs);
                    }

                    public void setItemTouchHelper(ItemTouchHelper touchHelper) {
                        this.touchHelper = touchHelper;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {

                        // Dragging is disabled (drag dirs 0), so a move is never accepted.
                        return false;

                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                        Log.d(TAG, "onSwiped direction: " + direction);

                        ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;

                        //Delete only when right direction pressed
                        if (direction == ItemTouchHelper.RIGHT) {

                            // Connectivity is checked again when the swipe ends; offline, the row
                            // is not marked as swiped and nothing is prepared.
                            if (toeController.isConnectedToInternet(getActivity())) {

                                holder.swiped = true;//to notify that this User Post has been swiped to avoid double direction activation
                                // The adapter receives the holder; marking swiped first makes
                                // getSwipeDirs return 0 for this row afterwards.
                                mAdapter.prepareDeleteMyPost(viewHolder);
                                if (touchHelper != null) {
                                    touchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                                }
                            }
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                        Log.d(TAG, "getSwipeDirs");
                        // Returns 0, meaning no swipe, when offline, when the post has no swipe
                        // action and when it was already swiped; otherwise it returns the RIGHT
                        // direction given to the constructor.
                        int dragFlags = 0;

                        if (toeController.isConnectedToInternet(getActivity())) {

                            mAdapter.doPendingDeleteMyPost();

                            ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;

                            //Return no flags if the post has no swipe action
                            if (holder.swipeAction == ToeNewsFeedRecyclerViewAdapter.ACTION_STATE_NO_SWIPE) {
                                dragFlags = 0;
                            }
                            // An already swiped post can't be swiped again.
                            else if (holder.swiped == true) {
                                dragFlags = 0;
                            } else {
                                dragFlags = super.getSwipeDirs(recyclerView, viewHolder);
                            }
                        }

                        return dragFlags;
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        final ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder myViewHolder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                        // The default UI util works on the holder's swipable view rather than the
                        // whole itemView, so only that inner view moves; onSelectedChanged,
                        // onChildDraw and onChildDrawOver target the same view.
                        getDefaultUIUtil().clearView(myViewHolder.getSwipableView());
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // ItemTouchHelper passes a null holder when the selection ends, for
                        // example on release.
                        if (viewHolder != null) {
                            final ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder myViewHolder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                            getDefaultUIUtil().onSelected(myViewHolder.getSwipableView());
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        final ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder myViewHolder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                        getDefaultUIUtil().onDraw(c, recyclerView, myViewHolder.getSwipableView(),
                                dX, dY, actionState, isCurrentlyActive);

                    }

                    @Override
                    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        final ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder myViewHolder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                        getDefaultUIUtil().onDrawOver(c, recyclerView, myViewHolder.getSwipableView(),
                                dX, dY, actionState, isCurrentlyActive);

                    }
                }

        // The callback is built first, then the helper from it, then the helper is handed back to
        // the callback before being attached.
        MyItemTouchHelperCallback myItemTouchHelperCallback2 = new MyItemTouchHelperCallback(0, ItemTouchHelper.RIGHT);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback2);
        myItemTouchHelperCallback2.setItemTouchHelper(itemTouchHelper);

        itemTouchHelper.attachToRecyclerView(postsListRecyclerView);

        //Get Posts
        Log.d(TAG, "Get the first 10 posts FOR POSTS NORMAL");
        getPosts();

        // mixpanel is assigned only here, so the track methods, the cancel handler and onDestroy's
        // flush all rely on onCreateView having run.
        mixpanel = MixpanelAPI.getInstance(getActivity().getApplication(), "YOUR_MIXPANEL_TOKEN");

        return fragmentView;
    }

    private boolean isDisplayHelp() {
        return getActivity().getIntent().getBooleanExtra("display_help", false);
    }

    @OnClick(R.id.dim_newsfeed_view_cancel)
    protected void dimmedBackgroundCancelClicked(View sender) {
        removeDimmedBackground();
        mixpanel.track("Close initial onboarding screen");
    }

    private void removeDimmedBackground() {
        // Hiding the overlay restores the tabs that displayDimmedBackground hid; both casts
        // require the host to be an ActivityUserTabs.
        dimNewsfeedView.setVisibility(View.GONE);
        ((ActivityUserTabs) getActivity()).displayTabs();
    }

    private void displayDimmedBackground() {
        dimNewsfeedView.setVisibility(View.VISIBLE);
        ((ActivityUserTabs) getActivity()).hideTabs();
    }

    @OnClick(R.id.dim_newsfeed_view)
    protected void dimmedBackgroundClicked(View sender) {
    }

    private void getPosts() {
        // The ids are reset before the connection check, so if the load is offline, fails or
        // returns nothing, loadMore and refresh afterwards send the sentinel.
        firstId = DEFAULT_POST_ID;
        lastId = DEFAULT_POST_ID;
        if (toeController.isConnectedToInternet(getActivity())) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user != null) {
                Log.d(TAG, "user.getSupportGroupsIds():" + user.getSupportGroupsIds());

                supportGroupsIds = user.getSupportGroupsIds();
                Log.d(TAG, "supportGroupsIds:" + supportGroupsIds);
                // Asks for the newest LIMIT posts, with DEFAULT_POST_ID and no firstId as bounds.
                toeController.loadPosts(supportGroupsIds, LIMIT, DEFAULT_POST_ID, null, user.getUserName(), user.getAccessToken(), IS_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {

                    @Override
                    public Void then(Task<List<ToePost>> task) throws Exception {
                        // The continuation runs on the UI thread, since displayPosts changes the
                        // adapter and the views.
                        if (!task.isFaulted()) {
                            displayPosts(task.getResult());

                            // Runs once per onCreateView, after the first successful load; reloads
                            // from refresh or a profile edit do not repeat it.
                            if (isFirstTimeToCallTwilioAPI) {
                                isFirstTimeToCallTwilioAPI = false;
                                Utilities.isTwilioEnabled(getContext(), toeController);
                            }
                        } else {
                            // On failure the list is left as it was, but the pull-to-refresh
                            // spinner is stopped and the empty view is re-checked.
                            mSwipeRefreshLayout.setRefreshing(false);
                            checkEmptyView();
                        }
                        return null;
                    }


                }, Task.UI_THREAD_EXECUTOR);

            }
        }
    }

    private void displayPosts(List<ToePost> posts) {
        // A null or empty result replaces the list with an empty one rather than keeping the old
        // posts.
        if (posts != null && !posts.isEmpty()) {

            // Example: posts with ids 58, 57, 49 give firstId 58 and lastId 49, so loadMore then
            // sends 49 and refresh sends 58.
            lastId = posts.get(posts.size() - 1).getPostId();//Get the last Id in case of load more
            firstId = posts.get(0).getPostId();

            Log.d(TAG, "lastId Get = " + lastId);
            Log.d(TAG, "firstId Get = " + firstId);

            // With no logged-in user, a non-empty result is not shown, yet updateAdapter still
            // runs below.
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user != null) {
                mAdapter.setPostsList(posts);
            }

        } else {
            mAdapter.setPostsList(new ArrayList<ToePost>());
        }

        updateAdapter();

    }

    private void loadMore() {
        Log.d(TAG, "ids=" + supportGroupsIds);
        if (toeController.isConnectedToInternet(getActivity())) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user != null) {

                // Requests the page after lastId, which stays DEFAULT_POST_ID while no page has
                // loaded.
                toeController.loadPosts(supportGroupsIds, LIMIT, lastId, null, user.getUserName(), user.getAccessToken(), IS_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {

                    @Override
                    public Void then(Task<List<ToePost>> task) throws Exception {

                        if (!task.isFaulted()) {
                            displayMorePosts(task.getResult());
                        } else {
                            // Every exit path clears isLoading and hides the spinner; otherwise
                            // the scroll listener could never start another load.
                            isLoading = false;
                            checkEmptyView();
                            loadMoreProgressBar.setVisibility(View.GONE);
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                isLoading = false;
                loadMoreProgressBar.setVisibility(View.GONE);
            }
        } else {
            isLoading = false;
            loadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    private void displayMorePosts(List<ToePost> posts) {

        // An empty page ends the load without changing lastId, so the next scroll near the bottom
        // asks again with the same id.
        if (posts != null && !posts.isEmpty()) {
            lastId = posts.get(posts.size() - 1).getPostId();//just to remember what I get when I load more
            Log.d(TAG, "lastId LoadMore = " + lastId);
            mAdapter.appendMorePosts(posts);
            updateAdapter();

        } else {
            isLoading = false;
            checkEmptyView();
            loadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    void refreshPostsList() {
        Log.d(TAG, "ids=" + supportGroupsIds);
        if (toeController.isConnectedToInternet(getActivity())) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
            if (user == null)
                return;

            // Passes firstId where getPosts passes null, so the request is bounded by the top post
            // already shown.
            toeController.loadPosts(supportGroupsIds, LIMIT, DEFAULT_POST_ID, firstId, user.getUserName(), user.getAccessToken(), IS_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {

                @Override
                public Void then(Task<List<ToePost>> task) throws Exception {

                    if (!task.isFaulted()) {
                        displayRefreshPostsList(task.getResult());
                    } else {
                        Log.d(TAG, "refreshPostsList isFaulted");
                        mSwipeRefreshLayout.setRefreshing(false);
                        checkEmptyView();
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }

        Log.d(TAG, "refreshPostsList");
        // Reached straight after the request is sent, not when it completes, and also when
        // offline; a missing user returns before this line and leaves the spinner running.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Prepends newer posts and moves firstId to the newest one. If the list was empty, lastId
     * takes the oldest received post so load-more continues after it.
     */
    private void displayRefreshPostsList(List<ToePost> posts) {
        if (posts != null && !posts.isEmpty()) {
            firstId = posts.get(0).getPostId();
            if (mAdapter.getItemCount() == 0) {
                // Example: an empty list refreshed with ids 60, 59 sets firstId to 60 and lastId
                // to 59.
                lastId = posts.get(posts.size() - 1).getPostId();
            }
            Log.d(TAG, "lastId Refresh = " + lastId);
            Log.d(TAG, "firstId Refresh = " + firstId);

            mAdapter.addNewPosts(posts);
            updateAdapter();

        } else {
            Log.d(TAG, "No New Posts");
            // With nothing new, only the spinner and the empty view are updated and both ids stay
            // as they were.
            mSwipeRefreshLayout.setRefreshing(false);
            checkEmptyView();
        }
    }

    @OnClick(R.id.fab_add_new_post)
    public void onClick_AddNewPost(View v) {
        Log.d(TAG, "Add New Post Clicked!!");
        Intent iAddNewPost = new Intent(getActivity(), ActivityAddPost.class);
        // Passes the group ids to the add-post screen; they are null if getPosts never found a
        // user.
        iAddNewPost.putExtra("support_networks_ids", supportGroupsIds);
        startActivityForResult(iAddNewPost, Add_NEW_POST_REQUEST_CODE);

        // When the screen was opened with display_help, adding a post also closes the help
        // overlay.
        if (isDisplayHelp()) {
            removeDimmedBackground();
        }
    }

    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // killMe gates the whole body, so nothing touches the unbound views or the
                // spinners once onDestroyView has run.
                if (!killMe) {
                    mAdapter.notifyDataSetChanged();
                    loadMoreProgressBar.setVisibility(View.GONE);
                    isLoading = false;
                    Log.d(TAG, "notifyDataSetChanged");
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    checkEmptyView();
                }
            }
        });

    }

    private void checkEmptyView() {
        // An item count below 1, meaning zero, shows the empty view; any post hides it.
        if (mAdapter.getItemCount() < 1) {
            emptyPostView.setVisibility(View.VISIBLE);
        } else {
            emptyPostView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_newsfeed, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound fields first, then killMe tells any later updateAdapter body to
        // skip.
        unbinder.unbind();
        killMe = true;
    }


    @Subscribe
    public void onEvent(final ToeEvent busEvent) {

        runOnUiThread(new Runnable() {
            public void run() {
                switch (busEvent.getType()) {

                    case ReportPostOK:
                        Log.d(TAG, "ReportPostOK");
                        Toast.makeText(getContext(), R.string.post_reported_successfully, Toast.LENGTH_SHORT).show();

                        break;
                    case ReportPostError:
                        Log.d(TAG, "ReportPostOK");

                        // A ToeException's message is shown as it is, and any other exception, or
                        // none, falls back to a fixed string; JoinNetworkError and LikePostError
                        // follow the same rule.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getContext(), busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.post_reported_failed, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case EditProfileOk:
                        Log.d(TAG, "EditProfileOk");
                        // A profile edit reloads the feed from the start through getPosts.
                        getPosts();

                        break;

                    case JoinNetworkError:
                        Log.d(TAG, "join Network error");
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getContext(), busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.join_group_error_dialog_msg, Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case PostIsDeleted:
                        Log.d(TAG, "PostIsDeleted");
                        Toast.makeText(getContext(), getResources().getString(R.string.post_is_deleted_msg), Toast.LENGTH_SHORT).show();
                        checkEmptyView();
                        break;
                    case DeletePostOK:
                        Log.d(TAG, "DeletePostOK event ");
                        Toast.makeText(getContext(), getResources().getString(R.string.delete_post_success_msg), Toast.LENGTH_SHORT).show();
                        // Refill after a deletion: with 9 items left, which is below the page size
                        // of 10, and no load running, loadMore fetches the posts after lastId.
                        if (mAdapter != null && mAdapter.getItemCount() < 10 && !isLoading) {
                            isLoading = true;
                            loadMore();
                        }
                        checkEmptyView();
                        break;

                    case DeletePostFailed:
                        Toast.makeText(getActivityUserTabs(), getResources().getString(R.string.delete_post_failed_msg), Toast.LENGTH_SHORT).show();
                        break;

                    case LikePostError:
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(getContext(), busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.like_post_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + "  resultCode: " + resultCode);
        if (requestCode == Add_NEW_POST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPostsList();
            }
        } else if (requestCode == OPEN_POST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A blocked-user result reloads the whole feed through refresh; otherwise only
                    // the returned post is replaced at its position.
                    if (data.getExtras().getBoolean("user_blocked")) {
                        refresh();
                    } else {
                        // Changes in some posts made in the inner activity (OPEN Post)
                        ToePost updatedPost = (ToePost) data.getExtras().getSerializable("current_post");
                        // A missing position defaults to -1, and then the update is skipped.
                        int updatedPostPosition = data.getIntExtra("current_post_position", -1);

                        if (updatedPost != null && updatedPostPosition != -1) {
                            mAdapter.updatePost(updatedPost, updatedPostPosition);
                        }
                    }
                }
            }
        } else if (requestCode == 88) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "User opened Boost group post and joined the group. Rfresh Groups and Newsfeed");
                // On an OK result for request code 88, tab 1 is refreshed through the host, but
                // only when getActivityUserTabs returns one.
                if (getActivityUserTabs() != null) {
                    getActivityUserTabs().refreshTab(1);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume NewsFeed");
    }

    /**
     * Static entry point that redraws every row of the shared adapter; it does nothing before the
     * first onCreateView.
     */
    public static void updateAdapterAfterChangeProfPic() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void trackHug() {
        mixpanel.track("Hug");
    }

    public void trackJoinGroup() {
        mixpanel.track("Join group");
    }

    public void trackTryOnlineTherapy() {
        mixpanel.track("Try Online Therapy Newsfeed");
    }

    @Override
    public void refresh() {
        // Restarts paging through getPosts, which resets firstId and lastId and replaces the list.
        super.refresh();
        Log.d(TAG, "NewsFeed refresh. Load posts from the beginning to get only posts in the user networks after joining or leaving a network");
        getPosts();
    }

    @Override
    public void onDestroy() {
        // Flushes queued Mixpanel events before the fragment is destroyed.
        mixpanel.flush();
        super.onDestroy();
    }

}
