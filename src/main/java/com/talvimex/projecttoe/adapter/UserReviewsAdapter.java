/*
 * Binds a user's reviews into RecyclerView rows and supports swipe-to-delete with undo. Callers
 * mark a swiped row with prepareDeleteMyPost, which remembers one pending position. Tapping the
 * undo area calls undoDeleteMyPost to rebind that row, while tapping any row first commits the
 * pending delete through doPendingDeleteMyReview, which asks the controller to delete it and
 * updates the list when the task finishes. setUserReviewsList must be called before rows are
 * created, since it supplies the context, controller and logged-in user that binding and listeners
 * use.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.util.Utilities;

import java.util.List;

public class UserReviewsAdapter extends RecyclerView.Adapter<UserReviewsAdapter.UserReviewViewHolder> {
    private static final String TAG = UserReviewsAdapter.class.getName();
    /**
     * Every bound row shows this fixed rating of 5, whatever the review holds.
     */
    private static final float GRATEFUL_RATE = 5;

    public static final int ACTION_STATE_NO_SWIPE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    private List<UserReview> userReviewsList;
    private Context context;
    public IToeController toeController;
    public LayerClient layerClient;
    ToeUser currentUser;
    String currentProfileUsername;

    int positionToDelete = -1; // Initially, there is no element to remove

    /**
     * Replaces the list and collaborators without calling notifyDataSetChanged; the logged-in user
     * is read once here.
     */
    public void setUserReviewsList(List<UserReview> userReviewsList, Context context, IToeController toeController, LayerClient layerClient, String currentProfileUsername) {
        this.userReviewsList = userReviewsList;
        this.context = context;
        this.toeController = toeController;
        this.layerClient = layerClient;
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this.context);
        this.currentProfileUsername = currentProfileUsername;
    }

    @Override
    public UserReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_review_layout, null);
        final UserReviewViewHolder viewHolder = new UserReviewViewHolder(itemLayoutView);
        // The rating bar colour is set once per holder, not on each bind.
        Utilities.setRatingBarColor(viewHolder.reviewRating, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final UserReviewViewHolder viewHolder, final int position) {
        if (userReviewsList != null && userReviewsList.size() > 0) {
            viewHolder.reviewNo.setText(userReviewsList.get(position).getReviewNo() + ".");
            viewHolder.reviewUsername.setText(userReviewsList.get(position).getUsername() + " - ");
            viewHolder.reviewDate.setText(Utilities.getReviewFormattedDateTime(userReviewsList.get(position).getReviewDate()));
            viewHolder.reviewContent.setText(userReviewsList.get(position).getReviewContent());
            viewHolder.reviewRating.setRating(GRATEFUL_RATE);
        }

        // Recycled holders may have been swiped; resetting the foreground offset and the flag
        // makes every bind show the row unswiped.
        viewHolder.foreground.setX(0);
        viewHolder.swiped = false;
        Log.d(TAG, "swiped Adapter" + viewHolder.swiped);

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "position clicked before: " + position);
                // Any tap first commits a pending delete, so touching another row makes the
                // removal final.
                if (positionToDelete >= 0)
                    doPendingDeleteMyReview();

                // The reviewer's chat or profile opens only when the logged-in user is viewing
                // their own profile; on another user's page the tap only commits a pending delete.
                if (currentUser.getUserName().equalsIgnoreCase(currentProfileUsername)){
                    Utilities.openChatOrUserProfile(context, toeController, layerClient, userReviewsList.get(position).getUsername());
                    Log.d(TAG, "check relation with  " + userReviewsList.get(position).getUsername());
                }
            }
        });

        viewHolder.undolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "undo clicked!");
                undoDeleteMyPost();
            }
        });
    }

    public List<UserReview> getReviewsList() {
        return userReviewsList;
    }

    public void undoDeleteMyPost() {
        // Rebinding the row runs onBindViewHolder, which moves the foreground back to 0 and clears
        // swiped.
        notifyItemChanged(positionToDelete);
        positionToDelete = -1;
    }

    public void prepareDeleteMyPost(RecyclerView.ViewHolder viewHolder) {
        if (getReviewsList() != null) {

            // Only the position is stored; the review stays in the list until
            // doPendingDeleteMyReview succeeds, and a second call overwrites an earlier pending
            // position.
            positionToDelete = viewHolder.getAdapterPosition();
            Log.d(TAG, "positionToDelete: " + positionToDelete);
        }
    }

    public void doPendingDeleteMyReview() {
        // While offline, or with no pending position, nothing is sent and positionToDelete keeps
        // its value.
        if (positionToDelete >= 0 && toeController.isConnectedToInternet(context) && currentUser != null && getReviewsList() != null) {
            // The review object is captured now so the callback can find it again by identity
            // after other rows move.
            final UserReview userReview = getReviewsList().get(positionToDelete);
            toeController.deleteUserReview(userReview, currentUser.getUserName(), currentUser.getAccessToken()).
                    continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            // On failure the row is rebound so it shows again. On success it is
                            // removed from the list and the view.
                            // Earlier removals may have shifted the list, so the review is
                            // looked up again.
                            int currentPosition = userReviewsList.indexOf(userReview);
                            if (currentPosition < 0) {
                                return null;
                            }
                            if (task.isFaulted()) {
                                notifyItemChanged(currentPosition);
                            } else {
                                userReviewsList.remove(currentPosition);
                                notifyItemRemoved(currentPosition);
                                notifyDataSetChanged();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

            Log.d(TAG, "Delete Review is Done");
            // Cleared right after the request is sent, before the server answers, so a new swipe
            // can be prepared meanwhile.
            positionToDelete = -1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return userReviewsList == null ? 0 : userReviewsList.size();
    }

    /**
     * Holds a row's views plus its swipe state; foreground and layout both refer to the same view
     * id.
     */
    public static class UserReviewViewHolder extends RecyclerView.ViewHolder {

        TextView reviewNo;
        TextView reviewUsername;
        TextView reviewDate;
        TextView reviewContent;
        RatingBar reviewRating;
        LinearLayout layout;
        public RelativeLayout undolayout;
        public View foreground;
        public boolean swiped = false;
        public View background;

        public UserReviewViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            reviewNo = (TextView) itemLayoutView.findViewById(R.id.review_no);
            reviewUsername = (TextView) itemLayoutView.findViewById(R.id.review_username);
            reviewDate = (TextView) itemLayoutView.findViewById(R.id.review_date);
            reviewContent = (TextView) itemLayoutView.findViewById(R.id.review_content);
            reviewRating = (RatingBar) itemLayoutView.findViewById(R.id.review_rating_bar);
            layout = (LinearLayout) itemLayoutView.findViewById(R.id.item_user_review_layout);
            undolayout = (RelativeLayout) itemLayoutView.findViewById(R.id.undo_layout);
            foreground = itemLayoutView.findViewById(R.id.item_user_review_layout);
            background = itemLayoutView.findViewById(R.id.undo_delete_review_layout);
        }

        /**
         * Gives the view a swipe should move: the undo background once swiped, otherwise the row
         * content.
         */
        public View getSwipableView() {
            return swiped ? background : foreground;
        }
    }
}
