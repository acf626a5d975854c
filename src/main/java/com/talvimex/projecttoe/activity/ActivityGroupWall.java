/*
 * Shows the posts of one network, taken from the launching intent, as a paged list with
 * pull-to-refresh and swipe-to-delete. getNetworkPosts, loadMorePostsForNetworkWall and
 * refreshPostsListForNetworkWall each call toeController.loadPosts with different cursors. Their
 * results come back on the UI thread and go to displayPosts, displayMorePosts or
 * displayRefreshPostsList. These methods share firstId and lastId, the newest and oldest post ids
 * shown, which are "-1" before any page arrives. They also share isLoading, which stops a second
 * load-more from starting until updateAdapter or an error path clears it. Delete events from the
 * bus and results from the add-post and open-post screens top up, refresh or patch the list.
 */
package com.talvimex.projecttoe.activity;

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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityGroupWall extends ActivityBase {

    /**
     * Request code for the add-post screen; onActivityResult refreshes the wall when that screen
     * returns RESULT_OK.
     */
    public static final int Add_NEW_PRIVATE_POST_REQUEST_CODE = 25;
    /**
     * onActivityResult matches this code when a post screen returns whether the user was blocked
     * or a post changed.
     */
    public static final int OPEN_PRIVATE_POST_REQUEST_CODE = 45;

    public static final String DISPLAY_EDUCATE_WITH_HELPER = "display_educated_with_helper";
    public static final String SELECTED_NETWORK = "selected_network";
    private static final String TAG = ActivityGroupWall.class.getName();
    private ToeNewsFeedRecyclerViewAdapter mAdapter;
    /**
     * Newest post id shown, sent as the fourth loadPosts argument on refresh so that only posts
     * after it are fetched.
     */
    private String firstId;
    /**
     * Oldest post id shown, sent as the starting cursor when the next older page is loaded.
     */
    private String lastId;
    /**
     * Page size sent with every loadPosts call; the delete handlers in onEvent compare the item
     * count with the same number, 10.
     */
    private static final String LIMIT = "10";
    /**
     * Passed as the cursor when a request should start from the newest posts rather than after a
     * known one.
     */
    private static final String DEFAULT_POST_ID = "-1";
    /**
     * Sent as the last loadPosts argument on every request made here.
     */
    private static final String NOT_PUBLIC = "0";

    @BindView(R.id.posts_list)
    RecyclerView postsListRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.load_more_posts_progressBar)
    ProgressBar loadMoreProgressBar;

    @BindView(R.id.empty_posts_view)
    LinearLayout emptyPostView;

    Network selectedNetwork;
    /**
     * True from the moment a load-more starts until its result or failure is handled; the scroll
     * listener and onEvent check it so that only one page request is in flight.
     */
    private boolean isLoading = false;
    private LinearLayoutManager mLinearLayoutManager;

    private MixpanelAPI mixpanel;

    /**
     * setContentView must come before ButterKnife.bind, because the binder looks the views up by
     * id in the layout that was just set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tab_news_feed);
        ButterKnife.bind(this);

        firstId = String.valueOf(DEFAULT_POST_ID);
        lastId = String.valueOf(DEFAULT_POST_ID);

        /**
         *  App is in Network mode and Its second time or more  1.we need the selected Network.
         *                                                      2.All information related to Layer.
         */
        selectedNetwork = getSelectedNetwork();
        if (selectedNetwork != null) {
            setTitle(selectedNetwork.getName());
        } else {
            finish();//TODO : activity will be closed if selectedNetwork is null.
        }

        mLinearLayoutManager = new LinearLayoutManager(this);
        postsListRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter receives the selected network, so a null network at this point is passed on
        // as is.
        mAdapter = new ToeNewsFeedRecyclerViewAdapter(toeController, this, this, layerClient, selectedNetwork);
        postsListRecyclerView.setAdapter(mAdapter);
        postsListRecyclerView.setItemAnimator(new DefaultItemAnimator());


        /**
         * do pagination when the user reached the end of the page ,
         * and call for the service with last_id parameter that is the post_id of the last item in postsListRecyclerView.
         */
        postsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change, so the adapter can act on a post marked by
                // prepareDeleteMyPost before the rows move.
                mAdapter.doPendingDeleteMyPost();
                Log.d(TAG, "isLoading =" + isLoading + "mAdapter.getItemCount()=" + mAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());
                if (!isLoading) {
                    // With 10 items the load starts once position 6 is fully visible (6 >= 10 -
                    // 4). With an empty list the position is -1, which is still >= -4, so any
                    // scroll state change starts a load.
                    if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >=  // if the last completely visible is equal to 4 from the end of item ,then will call the service to get the next page.
                            mAdapter.getItemCount() - 4) {
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                        // The flag is set before the request starts, so the several state changes
                        // of one fling start only one request.
                        isLoading = true;
                        loadMorePostsForNetworkWall();
                    }
                }
            }
        });


        /**
         * get newest posts when user swipe to refresh
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pending swipe deletes are handled first so the refreshed list does not still
                // show the marked post.
                mAdapter.doPendingDeleteMyPost();
                refreshPostsListForNetworkWall();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.dark_orange));


        // Right swipe only, no dragging. Drawing is limited to each row's swipable view, so only
        // that inner view slides while the rest of the row stays in place.
        class MyItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {
            /**
             * Set after construction because the ItemTouchHelper can only be built once this
             * callback exists.
             */
            private ItemTouchHelper touchHelper = null;


            public MyItemTouchHelperCallback(int dragDirs, int swipeDirs) {
                super(dragDirs, swipeDirs);
            }

            public void setItemTouchHelper(ItemTouchHelper touchHelper) {
                this.touchHelper = touchHelper;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.d(TAG, "onSwiped direction: " + direction);

                ToePostViewHolder holder = (ToePostViewHolder) viewHolder;
                // A right swipe is acted on only while online; otherwise the row is left unmarked
                // and can be swiped again.
                if (direction == ItemTouchHelper.RIGHT) {

                    if(  toeController.isConnectedToInternet(ActivityGroupWall.this)    ) {
                    // Marking the holder makes getSwipeDirs return 0 for it, so the same row
                    // cannot be swiped a second time.
                    holder.swiped = true;
                    mAdapter.prepareDeleteMyPost(viewHolder);
                    if (touchHelper != null) {
                        // Tells the helper the swiped row's view is gone so it stops tracking it;
                        // skipped until setItemTouchHelper has been called.
                        touchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                    }
                }}
            }

            @Override
            public           int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Log.d(TAG, "getSwipeDirs");

                // Asked by the helper for each row; it also handles any pending delete first.
                // Swiping is allowed only when online, the row's swipeAction is not
                // ACTION_STATE_NO_SWIPE and the row has not already been swiped. In every other
                // case it returns 0, which turns swiping off for that row.
                if(   toeController.isConnectedToInternet(ActivityGroupWall.this)   ){
                mAdapter.doPendingDeleteMyPost();
                ToePostViewHolder holder = (ToePostViewHolder) viewHolder;
                if (holder.swipeAction != ToeNewsFeedRecyclerViewAdapter.ACTION_STATE_NO_SWIPE && !holder.swiped) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            }
                return 0;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // These overrides all hand getSwipableView to the default UI helper, so reset,
                // selection and drawing move the inner view instead of the whole item.
                getDefaultUIUtil().clearView(((ToePostViewHolder) viewHolder).getSwipableView());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // viewHolder is null when the gesture ends, and there is no view to select then.
                if (viewHolder != null)
                    getDefaultUIUtil().onSelected(((ToePostViewHolder) viewHolder).getSwipableView());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                getDefaultUIUtil().onDraw(c, recyclerView, ((ToePostViewHolder) viewHolder).getSwipableView(), dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                        boolean isCurrentlyActive) {
                getDefaultUIUtil().onDrawOver(c, recyclerView, ((ToePostViewHolder) viewHolder).getSwipableView(), dX, dY, actionState,
                        isCurrentlyActive);
            }


        }
        // No drag directions; right is the only swipe direction.
        MyItemTouchHelperCallback myItemTouchHelperCallback = new MyItemTouchHelperCallback(0, ItemTouchHelper.RIGHT);

        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(
                myItemTouchHelperCallback);

        // The callback needs the helper reference before swipes can occur, so it is set before the
        // helper is attached to the list.
        myItemTouchHelperCallback.setItemTouchHelper(swipeToDismissTouchHelper);

        swipeToDismissTouchHelper.attachToRecyclerView(postsListRecyclerView);


        // Loads the first page after all handlers are in place, so its result is shown through the
        // adapter set up above.
        getNetworkPosts();
        Log.d("TAG","Get the first 10 posts FOR NETWORKS");

        // The helper dialog is shown only when the launching intent set the flag to true; a
        // missing extra counts as false.
        if(getDisplayEducatedWithHelper()){
            Utilities.displayEducateWithHelperDialog(selectedNetwork, ActivityGroupWall.this, toeController);
        }

        // Analytics client used by trackHug and trackJoinGroup and flushed in onDestroy.
        mixpanel=MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    private Network getSelectedNetwork() {
        // Returns null when the extra is absent, which leads onCreate to finish the activity.
        return (getIntent().hasExtra(SELECTED_NETWORK) ? (Network) getIntent().getExtras().getSerializable(SELECTED_NETWORK) : null);
    }

    private boolean getDisplayEducatedWithHelper() {
        return getIntent().getBooleanExtra(DISPLAY_EDUCATE_WITH_HELPER, false);
    }



    /**
     * Resets both cursors and asks for the newest LIMIT posts with no cursor. Offline, it only
     * stops the refresh spinner. Without a logged-in user who has a name and a token, or without a
     * network, no request is made.
     */
    private void getNetworkPosts() {

        firstId = DEFAULT_POST_ID;
        lastId = DEFAULT_POST_ID;

        if (toeController.isConnectedToInternet(this)) {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);

            if (user != null && (!Utilities.isNullOrEmpty(user.getUserName())) && (!Utilities.isNullOrEmpty(user.getAccessToken())) && selectedNetwork != null) {

                if (user != null && !Utilities.isNullOrEmpty(user.getUserName()) && !Utilities.isNullOrEmpty(user.getAccessToken())) {
                    /**
                     * load last 10 posts that created in the network.
                     */
                    toeController.loadPosts(selectedNetwork.getNetworkId(), LIMIT, DEFAULT_POST_ID, null, user.getUserName(), user.getAccessToken(), NOT_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {
                        @Override
                        public Void then(Task<List<ToePost>> task) throws Exception {
                            // The continuation runs on UI_THREAD_EXECUTOR, so views can be changed
                            // here. On failure the spinner stops and the empty view follows the
                            // items already in the adapter.
                            if (!task.isFaulted()) {
                                displayPosts(task.getResult());
                            } else {
                                Log.d(TAG, "Empty Newsfeed.");
                                mSwipeRefreshLayout.setRefreshing(false);
                                checkEmptyView();
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

            }

        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }


    private void displayPosts(List<ToePost> results) {
        // A null or empty result replaces the list with an empty one and leaves the cursors as
        // they are. A non-empty result sets both cursors and replaces the whole list.
        if (results != null && results.isEmpty() == false) {
            /**
             * first time will be receiving 10 items (the last 10 posts created).
             */
            //last 10 posts in the array is the oldest post.
            lastId = results.get(results.size() - 1).getPostId(); // get the post_id of the oldest post in received page.
            firstId = results.get(0).getPostId(); // get the post_id of the latest post in received page.
            Log.d(TAG, "lastId Get = " + lastId);
            Log.d(TAG, "firstId Get = " + firstId);

            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user != null && !Utilities.isNullOrEmpty(user.getUserName()) && !Utilities.isNullOrEmpty(user.getAccessToken())) {

                mAdapter.setPostsList(results);
            }
        } else {
            mAdapter.setPostsList(new ArrayList<ToePost>());

        }
        // Called on both branches, so the flags, spinners and empty view are reset even when
        // nothing new is shown.
        updateAdapter();
    }

    /**
     * Requests the LIMIT posts older than lastId. When offline, it clears isLoading and hides the
     * progress bar so that a later scroll can try again.
     */
    private void loadMorePostsForNetworkWall() {

        /**
         * If there is no Internet,the call of service will be canceled
         */
        if (toeController.isConnectedToInternet(this)) {

            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);

            // The same user and network checks as the first load; the request is sent only when
            // all of them pass.
            if (user != null && (!Utilities.isNullOrEmpty(user.getUserName())) && (!Utilities.isNullOrEmpty(user.getAccessToken())) && selectedNetwork != null) {

                /**
                 * load 10 with the last item that displayed in the posts list that will be the oldest item e.g.
                 */
                toeController.loadPosts(selectedNetwork.getNetworkId(), LIMIT, lastId, null, user.getUserName(), user.getAccessToken(), NOT_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {
                    @Override
                    public Void then(Task<List<ToePost>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayMorePosts(task.getResult());
                        } else {
                            // Clears the flag on failure so that the next scroll can retry.
                            isLoading = false;
                            loadMoreProgressBar.setVisibility(View.GONE);
                            checkEmptyView();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

        } else {
            isLoading = false;
            loadMoreProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * A non-empty page moves lastId to its oldest post and is appended after the rows already
     * shown. An empty or null page is treated as the end: the loading state is cleared and no more
     * posts are added.
     */
    private void displayMorePosts(List<ToePost> results) {
        if (results != null && results.isEmpty() == false) {
            lastId = results.get(results.size() - 1).getPostId();
            Log.d(TAG, "lastId LoadMore = " + lastId);
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user != null && !Utilities.isNullOrEmpty(user.getUserName()) && !Utilities.isNullOrEmpty(user.getAccessToken())) {
                mAdapter.appendMorePosts(results);
                updateAdapter();
            }
        } else {
            // These resets are needed here because updateAdapter, which normally does them, is not
            // called on this branch.
            loadMoreProgressBar.setVisibility(View.GONE);
            isLoading = false;
            checkEmptyView();
        }

    }

    /**
     * Asks for posts newer than firstId, starting from the default cursor. The spinner is turned
     * off right after the request is sent, not when it returns. If the device is offline or the
     * user checks fail, that is the only effect.
     */
    void refreshPostsListForNetworkWall() {

        if (toeController.isConnectedToInternet(this)) {

            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);


            if (user != null && (!Utilities.isNullOrEmpty(user.getUserName())) && (!Utilities.isNullOrEmpty(user.getAccessToken())) && selectedNetwork!= null) {
                /**
                 * load every post that created after the latest post in the list.
                 * !!!! firstId will keep updated everytime the post list updated.
                 */
                toeController.loadPosts(selectedNetwork.getNetworkId(), LIMIT, DEFAULT_POST_ID, firstId, user.getUserName(), user.getAccessToken(), NOT_PUBLIC).continueWith(new Continuation<List<ToePost>, Void>() {
                    @Override
                    public Void then(Task<List<ToePost>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayRefreshPostsList(task.getResult());
                        } else {
                            Log.d(TAG, "refreshPostsListForNetwork isFaulted");
                            mSwipeRefreshLayout.setRefreshing(false);
                            checkEmptyView();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

        }
        Log.d(TAG, "refreshPostsListForNetwork");
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void displayRefreshPostsList(List<ToePost> results) {
        if (results != null && results.isEmpty() == false) {
            // The first element is the newest, so it becomes the new lower bound for the next
            // refresh.
            firstId = results.get(0).getPostId(); // get the post_id of the latest post in received page.
            // If the list was empty, lastId was still "-1". It takes the oldest received post so
            // that load-more no longer starts from the default id.
            if (mAdapter.getItemCount() == 0) {
                lastId = results.get(results.size() - 1).getPostId();
            }
            Log.d(TAG, "lastId Refresh = " + lastId);
            Log.d(TAG, "firstId Refresh = " + firstId);
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (user != null && !Utilities.isNullOrEmpty(user.getUserName()) && !Utilities.isNullOrEmpty(user.getAccessToken())) {
                // New posts are passed to addNewPosts instead of replacing the list, so older rows
                // already loaded stay in place.
                mAdapter.addNewPosts(results);
                updateAdapter();
            }
        } else {
            Log.d(TAG, "No New Posts");
            mSwipeRefreshLayout.setRefreshing(false);
            checkEmptyView();
        }
    }

    @OnClick(R.id.fab_add_new_post)
    public void onClick_AddNewPost(View v) {
        // Does nothing without a network. Otherwise it opens the add-post screen with the network
        // id, and its result arrives in onActivityResult under Add_NEW_PRIVATE_POST_REQUEST_CODE.
        Log.d(TAG, "Add New Post Clicked!!");
        if (selectedNetwork != null) {
            Intent iAddNewPost = new Intent(this, ActivityAddPost.class);
            iAddNewPost.putExtra("network_id", selectedNetwork.getNetworkId());
            startActivityForResult(iAddNewPost, Add_NEW_PRIVATE_POST_REQUEST_CODE);
        }
    }


    /**
     * The one place where a successful load clears isLoading, hides both progress indicators and
     * updates the empty view.
     */
    private void updateAdapter() {
        // All view and adapter changes are made on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws every row, because the adapter's list may have been replaced, appended
                // to or prepended to.
                mAdapter.notifyDataSetChanged();
                isLoading = false;
                loadMoreProgressBar.setVisibility(View.GONE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                checkEmptyView();
                Log.d(TAG, "notifyDataSetChanged");

            }
        });
    }

    /**
     * Posted to the UI thread so that it can be called from any of the callbacks above.
     */
    private void checkEmptyView() {
        Log.d(TAG, "checkEmptyView");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The empty view shows only when the adapter has no items, for example 0 < 1.
                if (mAdapter.getItemCount() < 1) {
                    emptyPostView.setVisibility(View.VISIBLE);
                } else {
                    emptyPostView.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Bus events may be posted from any thread, so the handling is sent to the UI thread.
     * Successful deletes show a message and may fetch more posts; failed deletes only show a
     * message.
     */
    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (busEvent.getType()) {

                    case DeletePostByGroupAdminOK:
                        Log.d(TAG,"DeletePostByGroupAdminOK event " );
                        Toast.makeText(ActivityGroupWall.this, getResources().getString(R.string.delete_post_group_admin_success_msg), Toast.LENGTH_SHORT).show();
                        // After a delete, fewer than 10 rows may no longer fill the screen, so the
                        // next older page is fetched from lastId. For example, deleting one of 10
                        // rows leaves 9, which starts a load unless one is already running.
                        if(mAdapter != null && mAdapter.getItemCount() < 10 && !isLoading) {
                            isLoading = true;
                            loadMorePostsForNetworkWall();
                        }
                        checkEmptyView();
                        break;

                    case DeletePostByGroupAdminFailed:
                        Log.d(TAG,"DeletePostByGroupAdminFailed event " );
                        Toast.makeText(ActivityGroupWall.this, getResources().getString(R.string.delete_post_failed_msg), Toast.LENGTH_SHORT).show();
                        break;

                    case DeletePostOK:
                        Log.d(TAG,"DeletePostOK event " );
                        Toast.makeText(ActivityGroupWall.this, getResources().getString(R.string.delete_post_success_msg), Toast.LENGTH_SHORT).show();
                        if(mAdapter != null && mAdapter.getItemCount() < 10 && !isLoading) {
                            isLoading = true;
                            loadMorePostsForNetworkWall();
                        }
                        checkEmptyView();
                        break;

                    case DeletePostFailed:
                    Toast.makeText(ActivityGroupWall.this, getResources().getString(R.string.delete_post_failed_msg), Toast.LENGTH_SHORT).show();
                    break;


                    case PostIsDeleted:
                        Log.d(TAG,"PostIsDeleted" );
                        Toast.makeText(ActivityGroupWall.this, getResources().getString(R.string.post_is_deleted_msg), Toast.LENGTH_SHORT).show();
                        checkEmptyView();
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Handles results from the add-post and open-post screens. Results with any other request
     * code, or a cancelled result, leave the list untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only RESULT_OK refreshes, so a cancelled add-post screen leaves the list as it was.
        if (requestCode == Add_NEW_PRIVATE_POST_REQUEST_CODE) {

            /**
             * this for when the user cancel pick the image the result code will be 0
             */
            if (resultCode == RESULT_OK) {
                refreshPostsListForNetworkWall();
                Log.d(TAG, "add post in network mode success");

            }
        }
        /**
         *  when the user came back from Open post after user leave private group or posts deleted
         */
        else if (requestCode == OPEN_PRIVATE_POST_REQUEST_CODE
                && resultCode == RESULT_OK && data != null) {
            // if the user left the group or private posts deleted will refresh the wall
            if (data.getExtras().getBoolean("user_blocked")) {
                // Reloads the first page from scratch, resetting both cursors, so posts the user
                // may no longer see are dropped.
                refresh();

            } else { // in this case the user comment or vote in open post
                ToePost updatedPost = (ToePost) data.getExtras().getSerializable("current_post");
                // -1 is the fallback when the position extra is missing; the post is patched in
                // place only when both extras are present.
                int updatedPostPosition = data.getIntExtra("current_post_position", -1);
                if (updatedPost != null && updatedPostPosition != -1) {
                    mAdapter.updatePost(updatedPost, updatedPostPosition);
                }
            }


        }
    }


    /**
     * Public entry point for a full reload; it goes through getNetworkPosts, so both cursors are
     * reset to the default.
     */
    public void refresh() {
        getNetworkPosts();
    }
    /**
     * Both track methods use the client created at the end of onCreate.
     */
    public void trackHug(){mixpanel.track("Hug");}
    public void trackJoinGroup(){mixpanel.track("Join group");}

    @Override
    public void onDestroy() {
        // Sends any queued analytics events before the activity is torn down.
        mixpanel.flush();
        super.onDestroy();
    }

}
