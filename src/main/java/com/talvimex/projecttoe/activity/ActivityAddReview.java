/*
 * Lets the logged-in user write a text review with a star rating for the network whose id arrives
 * in the intent, and submits it from the options menu. onCreate binds the views, loads the current
 * user from global state, presets the rating to 5 and warns once the trimmed text reaches 1000
 * characters. Tapping the add action builds a GroupReview and sends it through the controller with
 * the user's access token. On the UI thread it then either reports success and finishes with
 * RESULT_OK, or shows the error message in a dialog.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * ActivityAddReview: Creates a review for the group
 */
public class ActivityAddReview extends ActivityBase {

    private static final String TAG = ActivityAddReview.class.getName();
    /**
     * Intent extra key under which callers pass the network id read by getNetworkId.
     */
    public static final String NETWORK_ID = "network_id";


    /**
     * Filled during ButterKnife.bind in onCreate, so both views are null before that call.
     */
    @BindView(R.id.add_new_review_txt) EditText addNewReviewTxt;
    @BindView(R.id.rating_bar_add) RatingBar ratingBarForAdd;

    protected ToeUser currentUser;
    protected Network currentNetwork;


    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);

        // Bind with butterknife
        ButterKnife.bind(this);

        // Used later for the user name and access token without a null check.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        // Default rating; it is sent as is unless the user moves the bar.
        ratingBarForAdd.setRating(5);


        addNewReviewTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only sets an error message; nothing here truncates the text or blocks the add
                // action. Example: 1000 letters trigger it, but 999 letters plus a trailing space
                // do not, because the text is trimmed first.
                if(addNewReviewTxt!=null && addNewReviewTxt.getText()!=null
                        && addNewReviewTxt.getText().toString().trim().length()>= 1000) {
                    addNewReviewTxt.setError(getResources().getString(R.string.review_max_length_msg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Events tracked on this instance are flushed in onDestroy.
        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");

    }

    // Get the network id from intent
    private String getNetworkId() {
        // Returns null when the extra is absent; the value goes into the review unchecked.
        return getIntent().getStringExtra(NETWORK_ID);
    }

    // Create menu by inflating
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.menu_activity_add_review, menu);
        return true;
    }

    // Handles tap on options menu
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Stays true for the add and home branches; only other items take the base class's answer.
        boolean result = true;
        final int id = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected id="+id);
        if (id == R.id.action_addNewReview) {
            // Add a new review for the group
            final String ReviewText = addNewReviewTxt.getText().toString().trim();
            // Disabled so further taps cannot send duplicates while the request is pending. The
            // offline branch or the continuation turns it back on.
            item.setEnabled(false);
            // Clears any length warning left by the text watcher.
            addNewReviewTxt.setError(null);

            // First need to check if user has internet connection
            if(toeController.isConnectedToInternet(ActivityAddReview.this)) {

                GroupReview newReview = new GroupReview();
                newReview.setNetworkId(getNetworkId());
                newReview.setReviewContent(ReviewText);
                newReview.setUsername(currentUser.getUserName());
                // The bar's float rating, 5 unless the user changed it.
                newReview.setReviewRating(ratingBarForAdd.getRating());

                // The request is asynchronous; this method returns before the outcome is known.
                Task<Void> response = toeController.addNewReview(newReview, currentUser.getAccessToken());
                // Runs on the UI thread executor so the toast, dialog, result and finish can touch
                // the activity.
                response.continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {

                        item.setEnabled(true);

                        if (!task.isFaulted() ) {
                            mixpanel.track("Review a Support Group");
                            Toast.makeText(ActivityAddReview.this, R.string.add_review_successfully, Toast.LENGTH_SHORT).show();
                            final Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The activity stays open with the item re-enabled, so the user can
                            // retry.
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.addReview_failed_dialog_title, task.getError().getMessage(), ActivityAddReview.this);
                        }

                        Utilities.setSlidingInOut(ActivityAddReview.this);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            else{
                // Network not connected, so re-enable the menu item
                item.setEnabled(true);
            }
            // Runs as soon as the request has started, before its result, and also after the
            // offline branch.
            Utilities.setSlidingInOut(this);

        } else if (id == android.R.id.home) {
            // Up navigation sends nothing; the caller receives RESULT_CANCELED.
            Utilities.setSlidingInOut(this);
            setResult(RESULT_CANCELED);
            finish();
            onBackPressed();

        } else {
            Log.d(TAG, "else");
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Flushes queued Mixpanel events, including one tracked just before finish.
        mixpanel.flush();
        super.onDestroy();
    }

}
