/*
 * Shows a paged list of one user's posts, lets the logged-in user swipe a post to the right to
 * delete it, and reacts to post events from the bus. onCreate reads the logged-in user and the
 * profile username, sets up the list, its scroll listener and a swipe helper, then calls getPosts
 * for the first page. Paging follows lastId: getPosts resets it and asks from DEFAULT_POST_ID,
 * displayPosts and displayMorePosts move it to the last post received, and loadMore asks for the
 * page after it. The isLoading flag, set before each loadMore, keeps the scroll listener and
 * delete events from starting a second load while one is pending.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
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

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityProfileOwnerPosts extends ActivityBase {
    private static final String TAG = ActivityProfileOwnerPosts.class.getName();
    @BindView(R.id.posts_list)
    RecyclerView postsListRecyclerView;
    @BindView(R.id.load_more_posts_pb)
    ProgressBar loadMoreProgressBar;
    @BindView(R.id.empty_posts_view)
    LinearLayout emptyPostView;
    /**
     * Kept in a field so the scroll listener can ask it for the last fully visible position.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Read and written only on the UI thread: the scroll listener, the continuations run on
     * Task.UI_THREAD_EXECUTOR, and the runnables of updateAdapter and onEvent all run there.
     */
    private boolean isLoading = false;
    private ToeNewsFeedRecyclerViewAdapter mAdapter;
    /**
     * Starting id sent with the first-page request; getPosts also resets firstId and lastId to it.
     */
    private static final String DEFAULT_POST_ID = "-1";
    /**
     * Page size, sent to the server as a string. The refill check in onEvent compares against the
     * same number, 10, as a literal.
     */
    private static final String LIMIT = "10";
    private String firstId;
    /**
     * Id of the last post loaded so far; loadMore asks for the page after it. Each instance of
     * this activity keeps its own.
     */
    private String lastId;
    private MixpanelAPI mixpanel;
    String profileOwnerUsername;
    protected ToeUser toeUser;
    /**
     * Request code for opening a post; onActivityResult acts only on results that carry it.
     */
    public static final int OPEN_POST_REQUEST_CODE = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_owner_posts);
        ButterKnife.bind(this);
        this.toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        profileOwnerUsername = getIntent().getStringExtra("profile_username");
        // The screen needs both the profile username from the intent and a logged-in user; without
        // either it asks to close.
        if (profileOwnerUsername == null || toeUser == null) {
            finish();
        }

        setTitle(profileOwnerUsername);
        mLinearLayoutManager = new LinearLayoutManager(this);
        postsListRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ToeNewsFeedRecyclerViewAdapter(toeController, this, this, layerClient);
        postsListRecyclerView.setAdapter(mAdapter);
        postsListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        postsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change first runs doPendingDeleteMyPost, the counterpart of
                // the prepareDeleteMyPost call in onSwiped.
                mAdapter.doPendingDeleteMyPost();
                Log.d(TAG, "isLoading =" + isLoading + " .mAdapter.getItemCount()=" + mAdapter.getItemCount() + "  visible items : " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition());

                // Start loading the next page when the last few items come into view
                if (!isLoading) {
                    // Example: with 10 items the threshold is 10 - 4 = 6, so once position 6 (the
                    // seventh item) or later is fully visible the next page is requested. With no
                    // items the threshold is -4 and the layout manager reports -1 when nothing is
                    // visible, so any scroll state change on an empty list starts a load.
                    if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= mAdapter.getItemCount() - 4) {
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                        // Set before loadMore so further scroll state changes during the fetch do
                        // not request the same page again.
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });


        // Swipe callback that deletes on a right swipe and draws through the holder's swipable
        // view, so the default UI util moves and resets only that inner view instead of the whole
        // item view.
        class MyItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

            /**
             * Set after construction, because the ItemTouchHelper needs this callback in its own
             * constructor; it stays null until setItemTouchHelper is called.
             */
            private ItemTouchHelper touchHelper = null;

            public MyItemTouchHelperCallback(int dragDirs, int swipeDirs) {
                super(dragDirs, swipeDirs);
            }

            public void setItemTouchHelper(ItemTouchHelper touchHelper) {
                this.touchHelper = touchHelper;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is off (drag directions are 0), so every move is rejected.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.d(TAG, "onSwiped direction: " + direction);
                ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                // Only a right swipe while online marks the holder as swiped and prepares the
                // delete; other swipes change nothing here.
                if (direction == ItemTouchHelper.RIGHT && toeController.isConnectedToInternet(ActivityProfileOwnerPosts.this)) {
                    holder.swiped = true;
                    mAdapter.prepareDeleteMyPost(viewHolder);
                    if (touchHelper != null) {
                        // Hands the item view to the helper's detach hook so it lets go of that
                        // view after the swipe.
                        touchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                    }
                }
            }


            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Log.d(TAG, "getSwipeDirs");
                // Returns 0, so no swipe is allowed, when offline, when the holder's swipeAction
                // is ACTION_STATE_NO_SWIPE, or when the holder was already swiped; otherwise the
                // RIGHT direction given in the constructor. Any pending delete is run first on
                // each call while online.
                if (toeController.isConnectedToInternet(ActivityProfileOwnerPosts.this)) {
                    mAdapter.doPendingDeleteMyPost();
                    ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                    if (holder.swipeAction == ToeNewsFeedRecyclerViewAdapter.ACTION_STATE_NO_SWIPE) {
                        return 0;
                    }

                    if (holder.swiped) {
                        return 0;
                    }

                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
                return 0;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                // Resets only the swipable view, matching the view that onChildDraw translated.
                getDefaultUIUtil().clearView(holder.getSwipableView());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                    getDefaultUIUtil().onSelected(holder.getSwipableView());
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                // Passing the swipable view instead of itemView makes the swipe translate that
                // child while the rest of the row stays put.
                getDefaultUIUtil().onDraw(c, recyclerView, holder.getSwipableView(), dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                        int actionState, boolean isCurrentlyActive) {
                ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder = (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) viewHolder;
                getDefaultUIUtil().onDrawOver(c, recyclerView, holder.getSwipableView(), dX, dY, actionState, isCurrentlyActive);
            }
        }

        // No drag directions and only RIGHT as a swipe direction.
        MyItemTouchHelperCallback myItemTouchHelperCallback = new MyItemTouchHelperCallback(0, ItemTouchHelper.RIGHT);

        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        // The callback gets its helper reference before the helper is attached, so onSwiped can
        // use it from the first swipe.
        myItemTouchHelperCallback.setItemTouchHelper(swipeToDismissTouchHelper);
        swipeToDismissTouchHelper.attachToRecyclerView(postsListRecyclerView);
        getPosts();
        mixpanel = MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * Loads the first page from scratch, resetting both ids. Offline or with no user nothing is
     * requested and the list is left as it is; a faulted task is ignored with no message.
     * isLoading is not touched here. onActivityResult also calls this to reload the whole list.
     */
    private void getPosts() {
        firstId = DEFAULT_POST_ID;
        lastId = DEFAULT_POST_ID;
        if (this.toeController.isConnectedToInternet(this) && this.toeUser != null) {
            // The continuation runs on Task.UI_THREAD_EXECUTOR, so displayPosts can change views
            // directly.
            toeController.getProfileOwnerPosts(LIMIT, DEFAULT_POST_ID, null, toeUser.getUserName(), toeUser.getAccessToken(), profileOwnerUsername).continueWith(new Continuation<List<ToePost>, Void>() {
                @Override
                public Void then(Task<List<ToePost>> task) throws Exception {
                    if (!task.isFaulted()) {
                        displayPosts(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    /**
     * Replaces the whole list. Example: a page with ids A to J sets firstId to A and lastId to J,
     * so the next loadMore asks for posts after J. A null or empty page sets an empty list and
     * leaves lastId at DEFAULT_POST_ID.
     */
    private void displayPosts(List<ToePost> posts) {
        if (posts == null || posts.isEmpty()) {
            mAdapter.setPostsList(new ArrayList<ToePost>());
        } else {
            lastId = posts.get(posts.size() - 1).getPostId();
            firstId = posts.get(0).getPostId();
            Log.d(TAG, "lastId Get = " + lastId);
            Log.d(TAG, "firstId Get = " + firstId);
            if (toeUser != null) {
                mAdapter.setPostsList(posts);
            }
        }
        // Called on both branches so the spinner is hidden, isLoading cleared and the empty view
        // updated in each case.
        updateAdapter();

    }

    /**
     * isLoading is cleared only after the adapter is notified.
     */
    private void updateAdapter() {
        // Callers already run on the UI thread, and runOnUiThread then runs the action at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                loadMoreProgressBar.setVisibility(View.GONE);
                isLoading = false;
                Log.d(TAG, "notifyDataSetChanged");
                // Checked after the notify so it sees the item count of the new list.
                checkEmptyView();
            }
        });
    }

    /**
     * Asks for the LIMIT posts after lastId. Callers set isLoading and, from the scroll listener,
     * show the spinner first; offline, both are undone at once so a later scroll can try again.
     */
    private void loadMore() {
        if (toeController.isConnectedToInternet(ActivityProfileOwnerPosts.this)) {
            if (toeUser != null) {
                toeController.getProfileOwnerPosts(LIMIT, lastId, null, toeUser.getUserName(), toeUser.getAccessToken(), profileOwnerUsername).continueWith(new Continuation<List<ToePost>, Void>() {
                    @Override
                    public Void then(Task<List<ToePost>> task) throws Exception {
                        if (!task.isFaulted()) {
                            displayMorePosts(task.getResult());
                        } else {
                            // On failure the flag and spinner are reset and lastId stays the same,
                            // so the next qualifying scroll retries the same page.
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
     * An empty or null page leaves lastId unchanged and clears the flag, so later scrolls keep
     * asking from the same id. A non-empty page moves lastId to its last post, is appended after
     * the current items, and goes through updateAdapter, which clears the flag.
     */
    private void displayMorePosts(List<ToePost> posts) {
        if (posts == null || posts.isEmpty()) {
            isLoading = false;
            checkEmptyView();
            loadMoreProgressBar.setVisibility(View.GONE);
        } else {
            lastId = posts.get(posts.size() - 1).getPostId();
            Log.d(TAG, "lastId LoadMore = " + lastId);
            mAdapter.appendMorePosts(posts);
            updateAdapter();
        }

    }

    /**
     * The placeholder is shown exactly when the adapter holds no items.
     */
    private void checkEmptyView() {
        if (mAdapter.getItemCount() < 1) {
            emptyPostView.setVisibility(View.VISIBLE);
        } else {
            emptyPostView.setVisibility(View.GONE);
        }
    }


    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // The handler body goes through runOnUiThread so toasts and view changes happen on the UI
        // thread; event types without a case are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case DeletePostOK:
                        Log.d(TAG, "DeletePostOK event ");
                        Toast.makeText(ActivityProfileOwnerPosts.this, getResources().getString(R.string.delete_post_success_msg), Toast.LENGTH_SHORT).show();
                        // Refill after a delete: if the adapter then holds fewer than 10 items and
                        // no load is running, the next page after lastId is fetched, e.g. 9
                        // remaining items trigger a load. The spinner is not shown for this load.
                        if (mAdapter != null && mAdapter.getItemCount() < 10 && !isLoading) {
                            isLoading = true;
                            loadMore();
                        }
                        checkEmptyView();
                        Intent intent = getIntent();
                        // RESULT_OK with the starting intent is handed back to the caller when
                        // this activity finishes.
                        ActivityProfileOwnerPosts.this.setResult(RESULT_OK, intent);
                        break;
                    case DeletePostFailed:
                        Toast.makeText(ActivityProfileOwnerPosts.this, getResources().getString(R.string.delete_post_failed_msg), Toast.LENGTH_SHORT).show();
                        break;
                    case PostIsDeleted:
                        Log.d(TAG, "PostIsDeleted");
                        Toast.makeText(ActivityProfileOwnerPosts.this, getResources().getString(R.string.post_is_deleted_msg), Toast.LENGTH_SHORT).show();
                        checkEmptyView();
                        break;
                    case ReportPostOK:
                        Log.d(TAG, "ReportPostOK");
                        Toast.makeText(ActivityProfileOwnerPosts.this, R.string.post_reported_successfully, Toast.LENGTH_SHORT).show();
                        break;
                    case ReportPostError:
                        Log.d(TAG, "ReportPostOK");
                        // A ToeException's own message is shown; a missing or other exception gets
                        // the generic string.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(ActivityProfileOwnerPosts.this, busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityProfileOwnerPosts.this, R.string.post_reported_failed, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case LikePostError:
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(ActivityProfileOwnerPosts.this, busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityProfileOwnerPosts.this, R.string.like_post_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "requestCode: " + requestCode + "  resultCode: " + resultCode);
        // Handled only for OPEN_POST_REQUEST_CODE with RESULT_OK and non-null data.
        if (requestCode == OPEN_POST_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // When the opened post reports a blocked user, the whole list is reloaded from
                    // the first page and no single-post update is made.
                    if (data.getExtras().getBoolean("user_blocked")) {
                        getPosts();
                        return;
                    }
                    ToePost updatedPost = (ToePost) data.getExtras().getSerializable("current_post");
                    // -1 marks a missing position; the in-place update needs both the post and a
                    // position, e.g. position 3 updates the item at index 3.
                    int updatedPostPosition = data.getIntExtra("current_post_position", -1);
                    if (updatedPost != null && updatedPostPosition != -1) {
                        mAdapter.updatePost(updatedPost, updatedPostPosition);
                    }
                }
            }
        }
    }

    public void trackHug() {
        mixpanel.track("Hug");
    }

    public void trackJoinGroup() {
        mixpanel.track("Join group");
    }

    @Override
    public void onDestroy() {
        // Queued Mixpanel events are sent before the activity is torn down.
        mixpanel.flush();
        super.onDestroy();
    }
}
