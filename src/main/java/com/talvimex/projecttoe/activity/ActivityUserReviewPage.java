/*
 * Shows the reviews for one profile in a RecyclerView, with pull-to-refresh, an empty-state view
 * and a floating button that opens the add-review screen. onCreate binds the views, reads the
 * logged-in user and the profile username from the intent, installs a new adapter and a
 * right-swipe touch helper, and then starts the first load. Both load paths call
 * toeController.loadUserReviews and hand a successful result to the adapter. View changes made
 * after a load are posted through runOnUiThread, because the thread that runs the continuation is
 * not fixed here. A right swipe marks a review in the adapter, and the adapter's
 * doPendingDeleteMyReview runs on the next refresh or swipe-direction query. Delete results arrive
 * as ToeEvent messages and are shown as toasts.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import com.talvimex.projecttoe.adapter.UserReviewsAdapter;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserReviewPage extends ActivityBase {
    private static final String TAG = ActivityUserReviewPage.class.getName();

    /**
     * Request code for the add-review screen; onActivityResult refreshes the list only when this
     * code comes back with RESULT_OK.
     */
    public static final int Add_NEW_REVIEW_REQUEST_CODE = 36;

    @BindView(R.id.reviews_list)
    RecyclerView reviewsListRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.load_more_reviews_progressBar)
    ProgressBar loadMoreProgressBar;

    @BindView(R.id.dim_reviews_view)
    LinearLayout dimReviewsView;

    @BindView(R.id.empty_reviews_view)
    LinearLayout emptyReviewsView;

    @BindView(R.id.fab_add_new_review)
    FloatingActionButton addRevButton;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Static so that updateAdapterAfterChangeProfPic can reach it without an instance; each
     * onCreate replaces it, so it refers to the adapter of the most recently created page.
     */
    private static UserReviewsAdapter mAdapter;

    /**
     * Intent extra key; it is read here to pick the profile and passed on to the add-review
     * screen.
     */
    public static final String PROFILE_USERNAME = "profile_username";

    /**
     * Int extra; when it is 0 or absent, getSwipeDirs disables swiping, and any other value allows
     * it.
     */
    public static final String ACTION_SWIPE = "action_swipe";

    private ToeUser currentUser;

    protected String currentProfileUsername;

    private MixpanelAPI mixpanel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_review_page);
        ButterKnife.bind(this);

        // May be null; getReviews and refreshReviewsList then make no request.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        // Null when the intent lacks the PROFILE_USERNAME extra.
        currentProfileUsername = getCurrentProfileUsername();

        mLinearLayoutManager = new LinearLayoutManager(this);
        reviewsListRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new UserReviewsAdapter();
        reviewsListRecyclerView.setAdapter(mAdapter);
        reviewsListRecyclerView.setItemAnimator(new DefaultItemAnimator());


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A review already marked by a swipe goes through the adapter's pending-delete
                // step before the list is reloaded.
                mAdapter.doPendingDeleteMyReview();

                refreshReviewsList();
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dark_orange));

        // A custom implementation of SimpleCallback which swipes only the foreground view of a review
        class MyItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {
            /**
             * Set after construction because the helper can only be built once this callback
             * exists; onSwiped skips the detach call while this is still null.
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
                // We are not implementing move operation here
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.d(TAG, "onSwiped direction: " + direction);
                UserReviewsAdapter.UserReviewViewHolder h = (UserReviewsAdapter.UserReviewViewHolder) viewHolder;
                // Only right swipes made while online mark the row; swiped then makes getSwipeDirs
                // return 0, so the same row cannot be swiped a second time.
                if (direction == ItemTouchHelper.RIGHT && ActivityUserReviewPage.this.toeController.isConnectedToInternet(ActivityUserReviewPage.this)) {
                    h.swiped = true;
                    mAdapter.prepareDeleteMyPost(viewHolder);
                    if (touchHelper != null) {
                        // Reporting the row as detached makes the helper drop the state it holds
                        // for that row.
                        touchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                    }
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // swiping is allowed only when online, enabled by the intent and not already swiped
                Log.d(TAG, "getSwipeDirs");
                // While online, every direction query also runs the adapter's pending delete, so a
                // marked review is processed as soon as the helper asks about any row.
                if (ActivityUserReviewPage.this.toeController.isConnectedToInternet(ActivityUserReviewPage.this)) {
                    mAdapter.doPendingDeleteMyReview();
                    UserReviewsAdapter.UserReviewViewHolder h = (UserReviewsAdapter.UserReviewViewHolder) viewHolder;
                    // Example: with ACTION_SWIPE absent, getActionSwipe gives 0 and no row can
                    // swipe; with it set to 1, a row can swipe right once and afterwards returns 0
                    // because swiped is true.
                    if (getActionSwipe() == 0 || h.swiped) {
                        return 0;
                    }
                    // super returns the swipe directions given to the constructor, which are RIGHT
                    // only here.
                    return super.getSwipeDirs(recyclerView, viewHolder);
                } else {
                    return 0;
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder) {
                // This and the three drawing hooks below act on getSwipableView instead of the
                // whole item, so only the foreground moves and the layer behind it stays in place.
                final View foregroundView = ((UserReviewsAdapter.UserReviewViewHolder)viewHolder).getSwipableView();
                getDefaultUIUtil().clearView(foregroundView);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The helper passes null when the selection ends, so there is no view to mark.
                if (viewHolder != null) {
                    final View foregroundView = ((UserReviewsAdapter.UserReviewViewHolder) viewHolder).getSwipableView();
                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final View foregroundView = ((UserReviewsAdapter.UserReviewViewHolder) viewHolder).getSwipableView();
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final View foregroundView = ((UserReviewsAdapter.UserReviewViewHolder) viewHolder).getSwipableView();
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                        actionState, isCurrentlyActive);
            }
        }

        // No drag directions and right swipe only; the helper reference is set before it is
        // attached, so onSwiped can use it from the first swipe.
        MyItemTouchHelperCallback myItemTouchHelperCallback = new MyItemTouchHelperCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT);
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        myItemTouchHelperCallback.setItemTouchHelper(swipeToDismissTouchHelper);
        swipeToDismissTouchHelper.attachToRecyclerView(reviewsListRecyclerView);

        Log.d("TAG","load all reviews");
        // The first load does nothing when the device is offline or no user is logged in.
        getReviews();

        // The first argument is the Activity or Application context, and the second is the Project Token.
        mixpanel =
                MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_PROJECT_TOKEN");
        // Records an event for this screen with the Mixpanel analytics client.
        mixpanel.track("gratefull wall");

    }

    @OnClick(R.id.dim_reviews_view_cancel)
    protected void dimmedBackgroundCancelClicked(View sender) {
        // remove dimmed background
        removeDimmedBackground();
    }

    private void removeDimmedBackground() {
        // GONE both hides the overlay and removes it from layout.
        dimReviewsView.setVisibility(View.GONE);
    }

    private void getReviews() {
        // Both conditions must hold; otherwise no request is made and the list keeps its current
        // contents.
        if (toeController.isConnectedToInternet(ActivityUserReviewPage.this) && currentUser != null) {
            toeController.loadUserReviews(currentProfileUsername, currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<List<UserReview>, Void>() {
                @Override
                public Void then(Task<List<UserReview>> task) throws Exception {
                    if (!task.isFaulted()) {
                        List<UserReview> reviews = task.getResult();
                        displayReviews(reviews);
                    } else {
                        // On failure the spinner stops and the empty view is checked again against
                        // whatever the adapter already holds.
                        stopRefreshingOnUiThread();
                    }
                    return null;
                }
            });
        }
        // TODO - deal with no internet issue
    }

    private void displayReviews(List<UserReview> reviews) {
        // A null or empty result still replaces the adapter's list with an empty one, so the empty
        // view appears; a non-empty result is applied only when a user is logged in.
        if (reviews != null && !reviews.isEmpty()) {
            if (currentUser != null) {
                mAdapter.setUserReviewsList(reviews, this, toeController, layerClient, currentProfileUsername);
            }
        } else {
            // set an empty list on the adapter
            mAdapter.setUserReviewsList(new ArrayList<UserReview>(), this, toeController, layerClient, currentProfileUsername);
        }
        updateAdapter();
    }

    /**
     * Called by pull-to-refresh and after adding a review. The spinner is turned off at the end
     * right after the request starts, and the callbacks turn it off again when the result arrives.
     */
    void refreshReviewsList() {
        if (ActivityUserReviewPage.this.toeController.isConnectedToInternet(ActivityUserReviewPage.this)) {
            // start call to backend
            if (currentUser == null) {
                return;
            }

            toeController.loadUserReviews(currentProfileUsername, currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<List<UserReview>, Void>() {
                @Override
                public Void then(Task<List<UserReview>> task) throws Exception {
                    if (!task.isFaulted()) {
                        List<UserReview> reviews = task.getResult();
                        displayRefreshReviewsList(reviews);
                    } else {
                        Log.d(TAG, "refreshReviewsList isFaulted");
                        stopRefreshingOnUiThread();
                    }
                    return null;
                }
            });
        }
        Log.d(TAG, "refreshReviewsList");
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void displayRefreshReviewsList(List<UserReview> reviews) {
        // Unlike displayReviews, a null or empty refresh result leaves the current list in place
        // and only stops the spinner.
        if (reviews != null && !reviews.isEmpty()) {
            if (currentUser != null) {
                mAdapter.setUserReviewsList(reviews, this, toeController, layerClient, currentProfileUsername);
                updateAdapter();
            }
        } else {
            Log.d(TAG, "No New Reviews");
            stopRefreshingOnUiThread();
        }
    }

    @OnClick(R.id.fab_add_new_review)
    public void onClick_AddNewReview(View v) {
        Log.d(TAG, "Add New Review Clicked!!");
        // Open Add User Review Activity
        Intent iAddNewReview = new Intent(this, ActivityAddUserReview.class);
        // The add screen receives the same profile username, and when it returns RESULT_OK,
        // onActivityResult refreshes this list.
        iAddNewReview.putExtra(PROFILE_USERNAME, currentProfileUsername);
        startActivityForResult(iAddNewReview, Add_NEW_REVIEW_REQUEST_CODE);
    }

    private void updateAdapter() {
        // Posted to the UI thread because it is reached from the load continuations.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                loadMoreProgressBar.setVisibility(View.GONE);
                Log.d(TAG, "notifyDataSetChanged");
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                checkEmptyView();
            }
        });
    }

    private void stopRefreshingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                checkEmptyView();
            }
        });
    }

    private void checkEmptyView() {
        // Reads getItemCount, so it is meaningful only after the adapter's list has been set.
        if (mAdapter.getItemCount() < 1) {
            emptyReviewsView.setVisibility(View.VISIBLE);
        } else {
            emptyReviewsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the two delete outcomes are handled; every other event type is ignored.
                switch (busEvent.getType()) {
                    case DeleteUserReviewOK:
                        Toast.makeText(ActivityUserReviewPage.this, ActivityUserReviewPage.this.getResources().getString(R.string.delete_user_review_success), Toast.LENGTH_SHORT).show();
                        break;
                    case DeleteUserReviewError:
                        // A ToeException's own message is shown; any other exception, or none at
                        // all, gets the generic failure text.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            Toast.makeText(ActivityUserReviewPage.this, busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityUserReviewPage.this, ActivityUserReviewPage.this.getResources().getString(R.string.delete_user_review_failed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // checks request/response codes
        if (requestCode == Add_NEW_REVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.d(TAG, "refreshReviewsList");
            refreshReviewsList();
        }
    }

    /**
     * Static entry point for use after a profile picture change; it does nothing until a page has
     * set the adapter.
     */
    public static void updateAdapterAfterChangeProfPic() {
        if (mAdapter != null) {
            // update user prof pic in the adapter
            mAdapter.notifyDataSetChanged();
        }
    }

    protected String getCurrentProfileUsername() {
        // Reads the extra as a Serializable and casts it to String, so a value of any other type
        // would throw ClassCastException.
        return this.getIntent().hasExtra(PROFILE_USERNAME) ? (String) this.getIntent().getExtras().getSerializable(PROFILE_USERNAME) : null;
    }

    protected int getActionSwipe() {
        return this.getIntent().getIntExtra(ACTION_SWIPE, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Back sets RESULT_OK with the launching intent and finishes, so the caller sees a
        // success. For every key, the sliding transition is then applied and the event is passed
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KEYCODE_BACK");
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        }
        Utilities.setSlidingEnterExit(ActivityUserReviewPage.this);
        return super.onKeyDown(keyCode, event);
    }
}
