/*
 * Fetches the users who hugged the post named by the CURRENT_POST_ID extra and hands the list to
 * LikeUsersAdapter. The adapter also gets the controller and the Layer client, so its rows can act
 * by themselves. The outcomes of those row actions come back as bus events, which this screen
 * turns into toasts; a successful friend request is also tracked in Mixpanel. getLikesUsers runs
 * on create, and runs again when an activity started with OPEN_FRIEND_PROFILE_REQUEST_CODE returns
 * RESULT_OK.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.LikeUsersAdapter;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;

import java.util.List;

/**
 * Lists the users who hugged the post in CURRENT_POST_ID. A row opens the chat with that user or
 * their profile, and its button sends them a friend request.
 */
public class ActivityLikesUsersDetails extends ActivityBase {

    /**
     * ActivityPostDetails fills this extra with the post id when it opens this screen.
     */
    public static final String CURRENT_POST_ID = "Current_Post_Id";
    private ProgressBar progressBar;
    private LikeUsersAdapter likeUsersAdapter;
    protected ToeUser currentUser;

    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_users_details);
        setTitle(R.string.likes_users_title);
        progressBar = (ProgressBar) findViewById(R.id.likes_users_progressBar);
        RecyclerView likesUsersList = (RecyclerView) findViewById(R.id.likes_users_list);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        likesUsersList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached empty and gets its rows once the request answers.
        likeUsersAdapter = new LikeUsersAdapter(toeController, this, layerClient);
        likesUsersList.setAdapter(likeUsersAdapter);

        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");
        getLikesUsers();
    }

    /**
     * On a failure the list keeps what it shows, and GetLikeUsersError tells the user.
     */
    private void getLikesUsers() {
        // Without a user or a connection, no request is made and the progress bar is never shown.
        if (currentUser == null || !toeController.isConnectedToInternet(this)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        toeController.getLikesUsersList(currentUser.getUserName(), currentUser.getAccessToken(),
                getIntent().getStringExtra(CURRENT_POST_ID)).continueWith(new Continuation<List<NetworkUser>, Void>() {
            @Override
            public Void then(Task<List<NetworkUser>> task) throws Exception {
                progressBar.setVisibility(View.GONE);
                if (task.getResult() != null) {
                    // The adapter's list is replaced as a whole, so a reload shows the fresh
                    // relations, not a mix of old and new.
                    likeUsersAdapter.setLikeUsersList(task.getResult());
                    likeUsersAdapter.notifyDataSetChanged();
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
                // There is no default case, so any other event type is ignored.
                switch (busEvent.getType()) {
                    case GetLikeUsersError:
                        Toast.makeText(ActivityLikesUsersDetails.this, R.string.get_likes_users_failed_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case SendFriendRequestOK:
                        Toast.makeText(ActivityLikesUsersDetails.this, R.string.send_friend_request_success_msg, Toast.LENGTH_LONG).show();
                        mixpanel.track("Add friend");
                        break;
                    case SendFriendRequestFailed:
                        Toast.makeText(ActivityLikesUsersDetails.this, R.string.send_friend_request_failed_msg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Coming back from a profile where the relation changed, the rows' add buttons are redrawn
     * from a fresh list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityViewFriendProfile.OPEN_FRIEND_PROFILE_REQUEST_CODE && resultCode == RESULT_OK) {
            getLikesUsers();
        }
    }

    @Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the activity goes away.
        mixpanel.flush();
        super.onDestroy();
    }
}
