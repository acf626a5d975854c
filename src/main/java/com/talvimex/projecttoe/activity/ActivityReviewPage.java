/*
 * Shows the reviews of one network in a list and loads them from toeController on create, on
 * swipe-to-refresh, on scrolling to the last item, and after the add-review screen returns
 * RESULT_OK. Each loader calls loadReviews with the logged-in user's name and access token, then
 * continues on the UI thread into a display method. That method passes the list to the shared
 * static adapter and resets the indicators through updateAdapter or checkEmptyView. isLoading, the
 * load-more progress bar and the refresh spinner are shared state that the completion branches set
 * back. The network id and joined flag come from intent extras read once in onCreate.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.GroupReviewsAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityReviewPage extends ActivityBase {

    private static final String TAG = ActivityReviewPage.class.getName();
    /**
     * onActivityResult matches this code to recognise the result of the add-review screen started
     * by onClick_AddNewReview.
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

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * True from the moment the list reaches its end until the load-more request finishes or is
     * abandoned, so scroll events in between start no second request.
     */
    private boolean isLoading = false;
    /**
     * Static so updateAdapterAfterChangeProfPic can reach it without an activity instance; each
     * onCreate replaces it with a new adapter.
     */
    private static GroupReviewsAdapter mAdapter;
    protected String currentNetworkId;
    protected boolean isUserJoined;
    /**
     * Callers must put the network id under this key as a String, because getCurrentNetworkId
     * casts the serializable extra to String.
     */
    public final static String CURRENT_NETWORK_ID = "Current_Network_Id";
    public final static String IS_JOINED_GROUP = "is_joined_group";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_page);
        // Must follow setContentView so the layout's views exist when the @BindView fields are
        // filled, and must precede the field uses below.
        ButterKnife.bind(this);

        // Read before any load, because every loadReviews call in this class passes
        // currentNetworkId.
        currentNetworkId = getCurrentNetworkId();
        isUserJoined = getIsUserJoined();

        mLinearLayoutManager = new LinearLayoutManager(this);
        reviewsListRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new GroupReviewsAdapter();
        reviewsListRecyclerView.setAdapter(mAdapter);
        reviewsListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        reviewsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "isLoading =" + isLoading + "mAdapter.getItemCount()=" + mAdapter.getItemCount());
                // With 10 items, a last fully visible position of 9 (10 - 1) starts loadMore. With
                // an empty adapter, count - 1 is -1, which equals the -1 (NO_POSITION) the layout
                // manager returns when no item is fully visible, so a scroll-state change also
                // starts a load.
                if (!isLoading) {
                    int lastCompletelyVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition == mAdapter.getItemCount() - 1) {
                        //bottom of list!
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                        // Set before loadMore so a scroll-state change arriving before the result
                        // is ignored by the check above.
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshReviewsList();
                    }
                }
        );
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dark_orange));
        Log.d("TAG","load all reviews");
        getReviews();
    }

    @OnClick(R.id.dim_reviews_view_cancel)
    protected void dimmedBackgroundCancelClicked(View sender) {
        removeDimmedBackground();
    }

    private void removeDimmedBackground() {
        dimReviewsView.setVisibility(View.GONE);
    }

    private void displayDimmedBackground() {
        dimReviewsView.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, or with no logged-in user, no request is made and no view changes. On failure, the
     * spinner is stopped and the empty view follows the adapter's current count.
     */
    private void getReviews() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (toeUser != null) {
                toeController.loadReviews(currentNetworkId, toeUser.getUserName(), toeUser.getAccessToken())
                        .continueWith(new Continuation<List<GroupReview>, Void>() {
                            @Override
                            public Void then(Task<List<GroupReview>> task) throws Exception {
                                // Task.UI_THREAD_EXECUTOR runs this continuation on the UI thread,
                                // so views are touched directly here.
                                if (!task.isFaulted()) {
                                    displayReviews(task.getResult());
                                } else {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    checkEmptyView();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }


    /**
     * A null or empty result gives the adapter an empty list so the empty view appears. A
     * non-empty list is applied only while a user is logged in, but updateAdapter runs in both
     * cases to reset the indicators.
     */
    private void displayReviews(List<GroupReview> groupReviewsList) {
        if (groupReviewsList != null && !groupReviewsList.isEmpty()) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (toeUser != null) {
                mAdapter.setGroupReviewsList(groupReviewsList, this);
            }
        } else {
            mAdapter.setGroupReviewsList(new ArrayList<GroupReview>(), this);
        }
        updateAdapter();
    }

    /**
     * Uses the same loadReviews call as getReviews. The offline and no-user branches must clear
     * isLoading and hide the bar themselves, or isLoading would stay true and the scroll listener
     * would never load again.
     */
    private void loadMore() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);

            if (toeUser != null) {
                toeController.loadReviews(currentNetworkId, toeUser.getUserName(), toeUser.getAccessToken())
                        .continueWith(new Continuation<List<GroupReview>, Void>() {
                            @Override
                            public Void then(Task<List<GroupReview>> task) throws Exception {
                                if (!task.isFaulted()) {
                                    displayMoreReviews(task.getResult());
                                } else {
                                    isLoading = false;
                                    loadMoreProgressBar.setVisibility(View.GONE);
                                    checkEmptyView();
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

    /**
     * A null or empty result leaves the adapter as it was and only resets the load-more state and
     * the empty view.
     */
    private void displayMoreReviews(List<GroupReview> groupReviewsList) {
        if (groupReviewsList != null && !groupReviewsList.isEmpty()) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (toeUser != null) {
                mAdapter.setGroupReviewsList(groupReviewsList, this);
                updateAdapter();

            }
        } else {
            loadMoreProgressBar.setVisibility(View.GONE);
            isLoading = false;
            checkEmptyView();
        }
    }

    /**
     * The SwipeRefreshLayout has already shown its spinner when this runs, so each branch that
     * makes no request or fails stops it explicitly.
     */
    void refreshReviewsList() {
        if (toeController.isConnectedToInternet(this)) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (toeUser == null) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            } else {
                toeController.loadReviews(currentNetworkId, toeUser.getUserName(), toeUser.getAccessToken())
                        .continueWith(new Continuation<List<GroupReview>, Void>() {
                            @Override
                            public Void then(Task<List<GroupReview>> task) throws Exception {
                                if (!task.isFaulted()) {
                                    displayRefreshReviewsList(task.getResult());
                                } else {                                        //Failed by other reasons
                                    Log.d(TAG, "refreshReviewsList isFaulted");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    checkEmptyView();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            // Offline: no request is queued, so the indicator is hidden here.
            Log.d(TAG, "refreshReviewsList");
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * An empty or null result keeps the current list and only stops the spinner and rechecks the
     * empty view.
     */
    private void displayRefreshReviewsList(List<GroupReview> groupReviewList) {
        if (groupReviewList != null && !groupReviewList.isEmpty()) {
            ToeUser toeUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (toeUser != null) {
                mAdapter.setGroupReviewsList(groupReviewList, this);
                updateAdapter();
            }
        } else {
            Log.d(TAG, "No New Reviews");
            mSwipeRefreshLayout.setRefreshing(false);
            checkEmptyView();
        }
    }

    @OnClick(R.id.fab_add_new_review)
    public void onClick_AddNewReview(View v) {
        // Only users whose joined flag came in as true may open the add screen; the others get an
        // alert.
        if (isUserJoined) {
            Log.d(TAG, "Add New Review Clicked!!");
            Intent iAddNewReview = new Intent(this, ActivityAddReview.class);
            ToeGlobalState.getInstance().getLoggedInUser(this);
            // The add screen receives the id under "network_id", a different key from the
            // CURRENT_NETWORK_ID this screen reads.
            iAddNewReview.putExtra("network_id", currentNetworkId);
            startActivityForResult(iAddNewReview, Add_NEW_REVIEW_REQUEST_CODE);
        } else {
            CustomAlertDialog.displayNormalOKAlertDialog(R.string.addReview_failed_dialog_title, String.format(getResources().getString(R.string.openReview_failed_msg)), this);
        }
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread, as it is from the
     * continuations. This is where a successful load clears isLoading, the progress bar and the
     * spinner together.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                loadMoreProgressBar.setVisibility(View.GONE);
                isLoading = false;
                Log.d(TAG, "notifyDataSetChanged");

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                checkEmptyView();
            }
        });
    }

    /**
     * A count of 0 shows the empty view; 1 or more hides it.
     */
    private void checkEmptyView() {
        if (mAdapter.getItemCount() < 1) {
            emptyReviewsView.setVisibility(View.VISIBLE);
        } else {
            emptyReviewsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);

    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case LoadReviewsError:

                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Refreshes only for the add-review request code with RESULT_OK, so a cancelled add leaves
        // the list unchanged.
        if (requestCode == Add_NEW_REVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            refreshReviewsList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume NewsFeed");
    }

    /**
     * Redraws the current adapter's rows, for example after a profile picture change. It does
     * nothing until some instance has run onCreate.
     */
    public static void updateAdapterAfterChangeProfPic() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected String getCurrentNetworkId() {
        String networkIdStr = null;
        if (getIntent().hasExtra(CURRENT_NETWORK_ID)) {
            // Returns null when the extra is absent.
            networkIdStr = (String) getIntent().getExtras().getSerializable(CURRENT_NETWORK_ID);
        }
        return networkIdStr;
    }

    protected boolean getIsUserJoined() {
        boolean result = false;
        // Defaults to false when the extra is absent, which makes onClick_AddNewReview show the
        // alert.
        if (getIntent().hasExtra(IS_JOINED_GROUP)) {
            result = getIntent().getExtras().getBoolean(IS_JOINED_GROUP);
        }
        return result;
    }

    //On back, return RESULT_OK to the calling activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KEYCODE_BACK");
            // The intent that started this screen is sent back as the result data with RESULT_OK.
            Intent returnIntent = getIntent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }
        // Runs for every key press, not only back, before the default handling.
        Utilities.setSlidingEnterExit(this);
        return super.onKeyDown(keyCode, event);
    }
}
