/*
 * Binds post comments to rows showing the commenter's name, the comment text with links, a
 * formatted date and a picture. Tapping the picture on someone else's comment opens a chat or
 * profile when online. The adapter keeps its own reference to the comment list and overrides
 * getItem, getCount and add to work on it. Rows are recycled through a view holder.
 * justifyListViewHeightBasedOnChildren sets a ListView's height to the total height of all its
 * rows.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ToePostCommentsListAdapter extends ArrayAdapter<ToePostComment> {
    private static final String TAG = ToePostCommentsListAdapter.class.getName();
    /**
     * Values for PostCommentHolder.deleteAction: 1 when the comment belongs to the logged-in user,
     * 0 otherwise.
     */
    public static final int ACTION_STATE_NO_DELETE = 0;
    public static final int ACTION_STATE_DELETE= 1;

    Context mContext;

    /**
     * The same list object is passed to super. getItem and getCount read this field rather than
     * ArrayAdapter's copy.
     */
    List<ToePostComment> commentsList;

    private IToeController toeController;
    public LayerClient layerClient;
    ToeUser currentUser;
    public ToePostCommentsListAdapter(Context context, int layoutResourceId, List<ToePostComment> commentsList, IToeController toeController , LayerClient layerClient) {
        super(context,layoutResourceId,commentsList);
        this.mContext = context;
        this.commentsList=commentsList;
        this.toeController=toeController;
        this.layerClient = layerClient;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(mContext);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PostCommentHolder commentHolder = null;

        // A row is inflated only when there is nothing to recycle. Its holder is stored as the tag
        // so later binds skip findViewById.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_post_comment_layout, parent, false);

            commentHolder = new PostCommentHolder();
            commentHolder.commenterUserName = (TextView)row.findViewById(R.id.post_commenter_userName);
            commentHolder.commenterProfPic = (ImageView)row.findViewById(R.id.post_comment_profilePic);
            commentHolder.commenterCommentDesc = (TextView)row.findViewById(R.id.post_comment_desc_txt);
            commentHolder.commentDate = (TextView)row.findViewById(R.id.post_comment_date);

            row.setTag(commentHolder);
        }
        else
        {
            commentHolder = (PostCommentHolder)row.getTag();
        }

        commentHolder.commenterUserName.setText(getItem(position).getUsername());
        commentHolder.commenterCommentDesc.setText(getItem(position).getComment());
        // Replaces the plain text set just above with the same comment rendered with its URLs.
        Utilities.setTextWithURLs(commentHolder.commenterCommentDesc, getItem(position).getComment(),mContext);

        commentHolder.commentDate.setText(Utilities.getFormattedDateTime(getItem(position).getCommentDate()));

        // Uses the same picture rule as the other adapters: the server prefix plus "250x250_" plus
        // the file name, or a bundled drawable when the name is empty, null or the default.
        if (getItem(position).getImage() != null && !getItem(position).getImage().isEmpty() && !getItem(position).getImage().equalsIgnoreCase(mContext.getString(R.string.default_profile_pic_name))) {
            String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE,"250x250_",getItem(position).getImage());
            ImageLoader.getInstance().displayImage(imgURL, commentHolder.commenterProfPic);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837694", commentHolder.commenterProfPic);
        }

        // Ownership is decided by a case-insensitive user name comparison with the logged-in user.
        if(getItem(position).getUsername().equalsIgnoreCase(currentUser.getUserName())){
            commentHolder.deleteAction=ACTION_STATE_DELETE;
        }else{
            commentHolder.deleteAction=ACTION_STATE_NO_DELETE;
        }

        if (!getItem(position).getUsername().equalsIgnoreCase(currentUser.getUserName())) {
            commentHolder.commenterProfPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "(imgViewProfilePic for: " + getItem(position).getUsername());
                    if (toeController.isConnectedToInternet(mContext)) {

                        //open a chat or the commenter's profile
                        Utilities.openChatOrUserProfile(mContext, toeController, layerClient, getItem(position).getUsername());
                        Log.d(TAG, "check relation with  "+getItem(position).getUsername());

                    }
                }
            });
        } else {
            // A recycled row may still carry a listener bound for another user's comment, so it is
            // cleared for the user's own comments.
            commentHolder.commenterProfPic.setOnClickListener(null);
        }

        return row;

    }

    @Override
    public ToePostComment getItem(int position) {

        return this.commentsList.get(position);
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows.
        return this.commentsList == null ? 0 : this.commentsList.size();
    }

    static class PostCommentHolder
    {
        TextView commentDate;
        TextView commenterUserName;
        ImageView commenterProfPic;
        TextView commenterCommentDesc;
        public int deleteAction;
    }

    @Override
    public void add(ToePostComment user) {
        // A null or empty list is replaced by a new ArrayList before adding, after which this
        // field no longer refers to the list passed to the constructor. This method does not call
        // notifyDataSetChanged.
        if(commentsList != null && commentsList.size() > 0 ) {
            commentsList.add(user);
        }
        else {
            commentsList = new ArrayList<ToePostComment>();
            commentsList.add(user);
        }
    }
    /**
     * The position must be within 0 to size-1 or List.remove throws. A null or empty list is
     * ignored.
     */
    public void delete(int position) {
        if(commentsList != null && commentsList.size() > 0 ) {
            commentsList.remove(position);
            notifyDataSetChanged();
        }

    }
    /**
     * Works on whatever adapter the given ListView holds, which need not be this one.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {


        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            ViewGroup vg = listView;

            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built without a convertView, so a fresh view is inflated per item
                // just to measure it.
                View listItem = adapter.getView(i, null, vg);


                // Zero measure specs mean UNSPECIFIED in both directions, which gives each row its
                // natural height.
                listItem.measure(0, 0);

                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = listView.getLayoutParams();
            // The height is the sum of the rows plus one divider between each pair. For example, 3
            // rows of 100px with a 2px divider give 300 + 2 × 2 = 304.
            par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
            listView.setLayoutParams(par);
            listView.requestLayout();


        }

    }
}
