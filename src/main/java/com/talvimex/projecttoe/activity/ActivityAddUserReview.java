/*
 * Lets the logged-in user post text with a star rating on the wall of the user named in the
 * intent, which may be their own. onCreate binds the views, loads the current user, presets the
 * rating to 5 and picks a hint by comparing the profile name with the user's name, ignoring case.
 * It also warns once the trimmed text reaches 1000 characters. The add action builds a UserReview
 * and sends it through the controller with the access token. Its continuation runs on the UI
 * thread: it tracks an own-wall or other-wall event and finishes with RESULT_OK, or it shows the
 * error in a dialog.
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
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * ActivityAddUserReview: Creates a grateful wall post for a particular user
 */
public class ActivityAddUserReview extends ActivityBase {

    private static final String TAG = ActivityAddUserReview.class.getName();
    /**
     * Intent extra key for the username of the profile whose wall receives the post.
     */
    public static final String PROFILE_USERNAME = "profile_username";


    /**
     * Filled during ButterKnife.bind in onCreate, so both views are null before that call.
     */
    @BindView(R.id.add_new_review_txt) EditText addNewReviewTxt;
    @BindView(R.id.rating_bar_add) RatingBar ratingBarForAdd;


    protected ToeUser currentUser;


    private MixpanelAPI mixpanel;

    // Inflate the UI layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_review);

        // Bind with butterknife
        ButterKnife.bind(this);

        // Dereferenced below and on submit without a null check.
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        // Default rating, sent unchanged unless the user moves the bar.
        ratingBarForAdd.setRating(5);

        // The profile name is dereferenced here, so it must be present in the intent. Example:
        // profile "x" and user "X" compare equal and get the own-wall hint.
        if (getProfileUsername().equalsIgnoreCase(currentUser.getUserName())) {
            addNewReviewTxt.setHint(R.string.add_my_grateful_hint);
        }
        else {
            // Inserts the profile name into the hint for someone else's wall.
            addNewReviewTxt.setHint(String.format(getResources().getString(R.string.add_user_grateful_hint), getProfileUsername()));
        }


        addNewReviewTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only sets an error message; nothing truncates the text or blocks posting.
                // Example: 1000 letters trigger it, but 999 letters plus a trailing space do not,
                // because of the trim.
                if(addNewReviewTxt!=null && addNewReviewTxt.getText()!=null
                        && addNewReviewTxt.getText().toString().trim().length()>= 1000) {
                    addNewReviewTxt.setError(getResources().getString(R.string.review_max_length_msg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");


    }

    // Return the user name of the current profile from the intent
    private String getProfileUsername() {
        // Returns null when the extra is absent; onCreate and the success path call
        // equalsIgnoreCase on it.
        return getIntent().getStringExtra(PROFILE_USERNAME);
    }

    // Inflate the menu bar
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.menu_activity_add_review, menu);
        return true;
    }

    // Handles tap on options menu
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Stays true for the add and home branches; other items take the base class's answer.
        boolean result = true;
        final int id = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected id="+id);
        if (id == R.id.action_addNewReview) {
            // Add a new wall post for a particular user
            final String ReviewText = addNewReviewTxt.getText().toString().trim();
            // Disabled so more taps cannot post duplicates while the request runs. The offline
            // branch or the continuation re-enables it.
            item.setEnabled(false);
            // Clears any length warning left by the text watcher.
            addNewReviewTxt.setError(null);

            // First need to check if user has internet connection
            if(toeController.isConnectedToInternet(ActivityAddUserReview.this)) {

                UserReview newReview = new UserReview();
                newReview.setFriendUsername(getProfileUsername());
                newReview.setReviewContent(ReviewText);
                newReview.setUsername(currentUser.getUserName());
                // The bar's float rating, 5 unless the user changed it.
                newReview.setReviewRating(ratingBarForAdd.getRating());

                // Asynchronous; this method returns before the outcome is known.
                Task<Void> response = toeController.addNewUserReview(newReview, currentUser.getAccessToken());
                // Runs on the UI thread executor so it can show a toast or dialog, set the result
                // and finish.
                response.continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {

                        item.setEnabled(true);

                        if (!task.isFaulted() ) {

                            // Uses the same case-insensitive test as the hint choice, so a
                            // case-only difference still counts as the own wall.
                            if (getProfileUsername().equalsIgnoreCase(currentUser.getUserName())) {
                                mixpanel.track("Post on own grateful wall");
                            }
                            else {
                                mixpanel.track("Post on others grateful wall");
                            }


                            Toast.makeText(ActivityAddUserReview.this, R.string.add_review_successfully, Toast.LENGTH_SHORT).show();
                            final Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The activity stays open with the item re-enabled, so the user can
                            // retry.
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.addReview_failed_dialog_title, task.getError().getMessage(), ActivityAddUserReview.this);
                        }

                        Utilities.setSlidingInOut(ActivityAddUserReview.this);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            else{
                // Network not connected, so re-enable the menu item
                item.setEnabled(true);
            }
            // Runs right after the request starts, before its result, and also after the offline
            // branch.
            Utilities.setSlidingInOut(this);

        } else if (id == android.R.id.home) {
            Utilities.setSlidingInOut(this);
            // Up navigation posts nothing; the caller receives RESULT_CANCELED.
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
        // Flushes queued Mixpanel events, including the wall event tracked just before finish.
        mixpanel.flush();
        super.onDestroy();
    }
}
