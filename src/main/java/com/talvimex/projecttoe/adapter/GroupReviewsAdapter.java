/*
 * Binds group reviews to RecyclerView rows, each showing the review's number, author, formatted
 * date, text and star rating. setGroupReviewsList stores both the list and the context used for
 * the rating bar colour. It does not notify the RecyclerView, so the caller has to refresh it.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.util.Utilities;

import java.util.List;

public class GroupReviewsAdapter extends RecyclerView.Adapter<GroupReviewsAdapter.GroupReviewViewHolder> {

    private static final String TAG = BlockedUsersAdapter.class.getName();

    private Context context;
    private List<GroupReview> groupReviewsList;

    public void setGroupReviewsList(List<GroupReview> groupReviewsList, Context context) {
        this.groupReviewsList = groupReviewsList;
        this.context = context;
    }

    @Override
    public GroupReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent, so the root layout parameters in the item XML are not
        // applied.
        View itemLayoutView  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review_layout, null);

        GroupReviewViewHolder viewHolder = new GroupReviewViewHolder(itemLayoutView);
        // The context comes from setGroupReviewsList. Rows are created only when getItemCount is
        // above zero, which needs that setter to have run, so the context is set by then.
        Utilities.setRatingBarColor(viewHolder.reviewRating, context);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(GroupReviewViewHolder viewHolder, int position) {
        if ((groupReviewsList != null) && (groupReviewsList.size() > 0)) {
            // The number and name get separators appended: review 3 shows "3.", and the username
            // is followed by " - ".
            viewHolder.reviewNo.setText(groupReviewsList.get(position).getReviewNo()+".");
            viewHolder.reviewUsername.setText(groupReviewsList.get(position).getUsername()+" - ");
            viewHolder.reviewDate.setText(Utilities.getReviewFormattedDateTime(groupReviewsList.get(position).getReviewDate()));
            viewHolder.reviewContent.setText(groupReviewsList.get(position).getReviewContent());
            viewHolder.reviewRating.setRating(groupReviewsList.get(position).getReviewRating());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created or bound before data is set.
        return (groupReviewsList == null) ? 0 : groupReviewsList.size();
    }

    public static class GroupReviewViewHolder extends RecyclerView.ViewHolder {

        TextView reviewNo;
        TextView reviewUsername;
        TextView reviewDate;
        TextView reviewContent;
        RatingBar reviewRating;

        public GroupReviewViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            reviewNo = (TextView) itemLayoutView.findViewById(R.id.review_no);
            reviewUsername = (TextView) itemLayoutView.findViewById(R.id.review_username);
            reviewDate = (TextView) itemLayoutView.findViewById(R.id.review_date);
            reviewContent = (TextView) itemLayoutView.findViewById(R.id.review_content);
            reviewRating = (RatingBar) itemLayoutView.findViewById(R.id.review_rating_bar);
        }
    }
}
