/*
 * Binds a list of ToePost objects into RecyclerView rows for one of three hosts: the news feed
 * fragment, a group wall activity tied to one Network, or the user's own posts activity. Each
 * constructor sets exactly one host field, and later code chooses behaviour by checking which host
 * is non-null. onBindViewHolder first resets each recycled row to a default look, then picks the
 * card colour and swipe permission from the kind of post, loads images, and wires click handlers
 * that call IToeController and edit postsList in place. Deletion has two steps:
 * prepareDeleteMyPost records positionToDelete after a swipe, then either undoDeleteMyPost
 * restores the row or doPendingDeleteMyPost sends the delete and removes the row once the task
 * finishes. The continuations that edit postsList or call notify methods run on
 * Task.UI_THREAD_EXECUTOR, so list changes happen on the main thread.
 */
package com.talvimex.projecttoe.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.activity.ActivityLikesUsersDetails;
import com.talvimex.projecttoe.activity.ActivityPostDetails;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerPosts;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.AdvertisingType;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabNewsFeed;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class ToeNewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder> {

    private static final String TAG = ToeNewsFeedRecyclerViewAdapter.class.getName();

    /**
     * Values for ToePostViewHolder.swipeAction. Each bind first sets NO_SWIPE, and only the
     * branches below for rows the viewer may delete raise it to SWIPE: own posts, moderators in
     * most branches, and group admins on the group wall.
     */
    public static final int ACTION_STATE_NO_SWIPE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    /**
     * -1 means no delete is pending; otherwise this is the adapter position stored by
     * prepareDeleteMyPost. While it is set, tapping any normal post runs doPendingDeleteMyPost
     * instead of opening the post. undoDeleteMyPost always resets it to -1. doPendingDeleteMyPost
     * resets it only when its guard passes: a pending index, a connection, a user, and an index in
     * range.
     */
    int positionToDelete = -1;

    /**
     * Stored by reference and not copied. setPostsList, and appendMorePosts or addNewPosts when no
     * list exists yet, keep the caller's own list object, and every row edit below changes that
     * same object.
     */
    private List<ToePost> postsList;
    private Context context;
    /**
     * Read from ToeGlobalState once in each constructor and never refreshed, so the adapter keeps
     * the user it was built with.
     */
    ToeUser currentUser;
    /**
     * Set only by the group-wall constructor. When it is non-null, bind takes the group-wall
     * branch: group name labels are hidden, and this network's image and name are shown for
     * broadcast posts.
     */
    private Network currentNetwork;

    /**
     * Used when the profile picture is tapped, and to delete conversations after the viewer blocks
     * a post's author.
     */
    public LayerClient layerClient;

    /**
     * Assigned from ImageLoader.getInstance() on each bind that shows a post image. The failure
     * listener reads this field when it retries.
     */
    private ImageLoader imageLoader;
    public IToeController toeController;

    /**
     * Exactly one of these three is non-null, matching the constructor used. Click handlers test
     * them in this order to decide which host opens ActivityPostDetails, which request code is
     * used, and which host receives tracking and refresh calls.
     */
    private FragmentTabNewsFeed fragmentTabNewsFeed;
    private Activity activityGroupWall;
    private Activity activityUserPosts;

    /**
     * Constructor for the news feed tab. currentNetwork stays null, so bind uses the feed branch,
     * and posts not on the news feed show their #group label.
     */
    public ToeNewsFeedRecyclerViewAdapter(IToeController toeController, Context context, FragmentTabNewsFeed fragmentTabNewsFeed, LayerClient layerClient) {
        this.toeController = toeController;
        this.context = context;
        this.fragmentTabNewsFeed = fragmentTabNewsFeed;
        this.layerClient = layerClient;

        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Constructor for a group wall. The given Network switches bind to the group-wall branch, and
     * its admin flag lets the viewer swipe every row.
     */
    public ToeNewsFeedRecyclerViewAdapter(IToeController toeController, Context context, Activity activityGroupWall,
                                          LayerClient layerClient, Network currentNetwork) {
        this.toeController = toeController;
        this.context = context;
        this.activityGroupWall = activityGroupWall;
        this.layerClient = layerClient;
        this.currentNetwork = currentNetwork;

        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Constructor for the user's own posts screen. currentNetwork stays null, so rows are bound as
     * in the feed.
     */
    public ToeNewsFeedRecyclerViewAdapter(IToeController toeController, Context context, Activity activityUserPosts, LayerClient layerClient) {
        this.toeController = toeController;
        this.context = context;
        this.activityUserPosts = activityUserPosts;
        this.layerClient = layerClient;

        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Only swaps the reference. No notify call is made, so the caller must notify the RecyclerView
     * before the new rows are drawn.
     */
    public void setPostsList(List<ToePost> postsList) {
        this.postsList = postsList;
    }

    /**
     * Adds a page at the end of the existing list. If no list exists yet, the passed list itself
     * becomes the backing list. No notify call is made here.
     */
    public void appendMorePosts(List<ToePost> posts) {
        if (postsList != null) {
            this.postsList.addAll(posts);
        }else{
            this.postsList = posts;
        }
    }

    /**
     * Inserts the posts at index 0 and keeps their order, so [C, D] plus [A, B] becomes [A, B, C,
     * D]. Every existing row shifts down by posts.size(), which also moves the item that any
     * earlier index refers to. No notify call is made here.
     */
    public void addNewPosts(List<ToePost> posts) {
        if (postsList != null) {
            this.postsList.addAll(0, posts);
        }else{
            this.postsList = posts;
        }
    }

    public List<ToePost> getPostsList() {
        return this.postsList;
    }

    /**
     * Replaces one post and rebinds only that row. An index equal to or past the size is ignored:
     * with 5 posts, index 5 is skipped. Callers must pass a non-negative index, because List.set
     * is reached for any value below the size.
     */
    public void updatePost(ToePost updatedPost, int updatedPostPosition){
        if (postsList != null && !postsList.isEmpty() && postsList.size() > updatedPostPosition) {
            postsList.set(updatedPostPosition, updatedPost);
            notifyItemChanged(updatedPostPosition);
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored. attachToRoot is false because the
     * RecyclerView attaches the row view itself.
     */
    @Override
    public ToePostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_layout, parent, false);
        ToePostViewHolder viewHolder = new ToePostViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Rows are recycled, so any view property a branch may change has to be reset near the top of
     * this method. Otherwise a row could keep the previous post's colour, visibility, padding,
     * gravity or listener. The listeners capture the position given here and read postsList at
     * that index when they fire.
     */
    @Override
    public void onBindViewHolder(final ToePostViewHolder viewHolder, final int position) {

        // With a null or empty list nothing is bound. getItemCount returns 0 in those cases, so
        // this guard mainly protects against calls made while the list is being changed.
        if(postsList != null && postsList.size()>0) {

            viewHolder.txtViewUserName.setText(postsList.get(position).getUserName());
            viewHolder.txtViewComment.setText(postsList.get(position).getDescription());
            Utilities.setTextWithURLs(viewHolder.txtViewComment, postsList.get(position).getDescription(), context);
            viewHolder.txtViewCommentNum.setText(Utilities.convertToString(postsList.get(position).getNumComments()));
            viewHolder.txtViewLikesNum.setText(Utilities.convertToString(postsList.get(position).getNumOfLikes()));
            viewHolder.txtViewDate.setText(Utilities.getFormattedDateTimee(postsList.get(position).getPostTimeStamp()));

            // Both labels use the singular resource only for exactly 1. Zero and larger counts use
            // the plural.
            updateCommentLbl(viewHolder.commentLbl, postsList.get(position).getNumComments());
            updateHugLbl(viewHolder.hugLbl, postsList.get(position).getNumOfLikes());

            // Reset before the branches below, because a recycled holder may still carry SWIPE
            // from another post.
            viewHolder.swipeAction = ACTION_STATE_NO_SWIPE;

            // A single params object is used for both lytContainer and commentJoinLayout. The
            // advert branches change its gravity to CENTER and set it again on commentJoinLayout.
            // lytContainer gets WRAP_CONTENT height here because the boost branch can collapse a
            // row to height 0.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT

            );
            viewHolder.lytContainer.setLayoutParams(params);
            // Default visibility for an ordinary post. The advert branches hide the header views
            // again, and the boost branch may show one of its two buttons.
            viewHolder.lytContainer.setVisibility(View.VISIBLE);
            viewHolder.commentHugsShareLayout.setVisibility(View.VISIBLE);
            viewHolder.txtViewUserName.setVisibility(View.VISIBLE);
            viewHolder.txtViewDate.setVisibility(View.VISIBLE);
            viewHolder.imgViewProfilePic.setVisibility(View.VISIBLE);
            viewHolder.txtViewComment.setGravity(Gravity.LEFT);

            viewHolder.boostJoinBtn.setVisibility(View.GONE);
            viewHolder.postPicLayout.setVisibility(View.GONE);
            viewHolder.boostPendingButton.setVisibility(View.GONE);



                // News-feed posts hide the group label. Other posts show the network name with a
                // '#' in front, so a network named Runners shows as #Runners.
                if (postsList.get(position).onNewsFeed()){

                    viewHolder.txtViewGroupName.setVisibility(View.GONE);
                } else {

                    viewHolder.txtViewGroupName.setText(String.format("#%s", postsList.get(position).getNetworkName()));
                    viewHolder.txtViewGroupName.setVisibility(View.VISIBLE);
                }

            // The badge is shown only when the ambassador value is 2; any other value hides it.
            if (postsList.get(position).getAmbassador() == 2){
                viewHolder.imgViewAmbassador.setVisibility(View.VISIBLE);
            }else{
                viewHolder.imgViewAmbassador.setVisibility(View.GONE);
            }

            // Puts left gravity back in case this holder was last used for a centred advert row.
            params.gravity = Gravity.LEFT;
            viewHolder.commentJoinLayout.setLayoutParams(params);

            // Converts 85dp to pixels for the screen density, so a density of 2.0 gives 170 px of
            // left padding. The advert branches replace this with setPadding(0, 60, 0, 0), which
            // is in raw pixels.
            float paddingLeftInPixels =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
                            context.getResources().getDisplayMetrics());
            viewHolder.postCommentLayout.setPadding( (int) paddingLeftInPixels, 0, 0, 0);

            // Set on every row first. Feed broadcast rows replace it with a group-profile opener.
            // Advert, own-post and group-wall broadcast rows clear it.
            viewHolder.imgViewProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "(imgViewProfilePic setOnClickListener " + postsList.get(position).getUserName());

                    Utilities.openChatOrUserProfile(context, toeController, layerClient, postsList.get(position).getUserName());

                    Log.d(TAG, "check relation with  " + postsList.get(position).getUserName());

                }
            });

            final String postImageName = postsList.get(position).getImage();
            Log.d(TAG, "devlog, postImageName : " + postImageName);

            // A post picture is shown only when the name is non-null, not empty, not the default
            // profile-picture name, and not blank after trimming.
            if(postImageName != null && !postImageName.isEmpty() && !postImageName.equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))

                    && !postImageName.trim().equals("") && !postImageName.trim().equals(" ")){
                Log.d(TAG, "post image visible  ");

                Log.d(TAG, "post image visible  "+ postImageName );
                viewHolder.postPicLayout.setVisibility(View.VISIBLE);
                // The URL is the posts base URL followed by a fixed size prefix and the file name.
                // A file named a.jpg gives SERVER_URL_IMAGE_FOR_POSTS + "600x500_a.jpg".
                final String postImgURL =   String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_POSTS, "600x500_", postImageName);
                imageLoader = ImageLoader.getInstance();

                Log.d(TAG, "devlog, postImgURL: " + postImgURL);

                final ToePostViewHolder holder = viewHolder;
                // Clears the view first so a recycled row does not show the previous post's
                // picture while this one loads. The tag records which URL this view now waits for.
                holder.imgViewPostPic.setImageResource(android.R.color.transparent);
                holder.imgViewPostPic.setTag(postImgURL);
                // loadImage does not bind to a view, so the bitmap is placed into the captured
                // holder by hand when loading completes, only while the holder still shows this URL.
                imageLoader.loadImage(postImgURL, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "devlog, imageUri: " + imageUri);
                        Log.d(TAG, "devlog, loadedImage, Width & Height : " + loadedImage.getWidth() +" , " + loadedImage.getHeight());

                        // The holder may have been rebound to another post while the image loaded.
                        // Its tag then holds a different URL or null, and this bitmap is dropped.
                        if (!postImgURL.equals(holder.imgViewPostPic.getTag())) {
                            return;
                        }
                        holder.imgViewPostPic.setImageBitmap(loadedImage);
                        Log.d(TAG, "devlog, image loaded");
                        Log.d(TAG, "big image success ");

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On the first failure the same URL is requested once more. The picture
                        // area is hidden only if that second request also fails and the holder
                        // still waits for this URL.
                        Log.d(TAG, "big image failed reason  type " + failReason.getType() + " cause "+ failReason.getCause() );
                        imageLoader.loadImage( postImgURL, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d(TAG, "small image failed reason  type " + failReason.getType() + " cause "+ failReason.getCause() );
                                Log.d(TAG, "image URi" + imageUri);
                                if (postImgURL.equals(holder.imgViewPostPic.getTag())) {
                                    holder.postPicLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                });

            }else {
                Log.d(TAG, "post image gone  ");
                // Clearing the tag makes any request still running for a previous post fail the
                // tag check, so it cannot draw into this row.
                viewHolder.imgViewPostPic.setTag(null);
                viewHolder.postPicLayout.setVisibility(View.GONE);
            }


            // Feed and own-posts hosts have no fixed network. The order of the branches decides
            // the post's kind: broadcast first, then the three advert types, then the viewer's own
            // post, then the app account named by R.string.projectToe_user, then everyone else.
            if (currentNetwork == null) {

                if (postsList.get(position).isBroadcast() ) {

                    Log.d(TAG, "Broadcast Post...let's color it  ");
                    colorPost(viewHolder, PostColor.Orange);
                    // In these hosts, moderators may swipe broadcast posts.
                    if(currentUser.isModerator()){
                        viewHolder.swipeAction = ACTION_STATE_SWIPE;
                    }

                    // Writes the network image into the post's profile field. This changes the
                    // model object, which stays in postsList across rebinds. The broadcast picture
                    // below is read from getNetworkImage directly.
                    postsList.get(position).setProfilePicURL(postsList.get(position).getNetworkImage());
                    Log.d(TAG, "Group Picture" + postsList.get(position).getNetworkImage());
                    viewHolder.txtViewUserName.setText(postsList.get(position).getNetworkName());
                    viewHolder.txtViewGroupName.setVisibility(View.GONE);



                    // Tapping a broadcast's picture opens that group's profile, passing its id as
                    // Current_Network_Id.
                    viewHolder.imgViewProfilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent groupProfile = new Intent(context, ActivityCreateGroupProfile.class);
                            groupProfile.putExtra("Current_Network_Id", postsList.get(position).getNetWorkId());
                            context.startActivity(groupProfile);
                        }
                    });

                }
                else if(postsList.get(position).getAdvertiseType() == AdvertisingType.ONLINE_THERAPY_POST){
                    Log.d(TAG, "Online Therapy Post...let's color it  ");
                    colorPost(viewHolder, PostColor.Gray);
                    // Only the stock server text is swapped for the localized resource. Any other
                    // description stays as bound above.
                    if(postsList.get(position).getDescription().contains("Want to talk to a licensed therapist? Tap to learn more!")) {
                        viewHolder.txtViewComment.setText(R.string.online_therapy_post_content);
                    }
                    // INVISIBLE, unlike GONE, keeps the action bar's space in the layout while
                    // hiding comment, hug and share.
                    viewHolder.commentHugsShareLayout.setVisibility(View.INVISIBLE);
                    viewHolder.txtViewUserName.setVisibility(View.GONE);
                    viewHolder.txtViewDate.setVisibility(View.GONE);
                    viewHolder.imgViewProfilePic.setVisibility(View.GONE);
                    viewHolder.txtViewGroupName.setVisibility(View.GONE);
                    viewHolder.txtViewComment.setGravity(Gravity.CENTER);
                    // Removes the 85dp left indent and adds 60 px at the top, because advert rows
                    // have no profile picture beside the text.
                    viewHolder.postCommentLayout.setPadding(0, 60,0, 0);
                    params.gravity = Gravity.CENTER;
                    viewHolder.commentJoinLayout.setLayoutParams(params);
                    // The picture is hidden, and clearing the listener also stops a handler left
                    // over from an earlier bind.
                    viewHolder.imgViewProfilePic.setOnClickListener(null);

                }

                else if(postsList.get(position).getAdvertiseType() == AdvertisingType.RELATIONSHIP_ADVISOR){
                    Log.d(TAG, "Talk to a relationship advisor...let's color it  ");
                    colorPost(viewHolder, PostColor.Gray);
                    // Always replaces the description with the localized advisor text, whatever
                    // the server sent.
                    viewHolder.txtViewComment.setText(R.string.relationship_advisor_post_content);
                    viewHolder.commentHugsShareLayout.setVisibility(View.INVISIBLE);
                    viewHolder.txtViewUserName.setVisibility(View.GONE);
                    viewHolder.txtViewDate.setVisibility(View.GONE);
                    viewHolder.imgViewProfilePic.setVisibility(View.GONE);
                    viewHolder.txtViewGroupName.setVisibility(View.GONE);
                    viewHolder.txtViewComment.setGravity(Gravity.CENTER);
                    viewHolder.postCommentLayout.setPadding(0, 60,0, 0);
                    params.gravity = Gravity.CENTER;
                    viewHolder.commentJoinLayout.setLayoutParams(params);
                    viewHolder.imgViewProfilePic.setOnClickListener(null);

                }

                else if(postsList.get(position).getAdvertiseType() == AdvertisingType.BOOST_POST){
                    Log.d(TAG, "BOOST post...let's color it  ");
                    colorPost(viewHolder, PostColor.Gray);
                    viewHolder.commentHugsShareLayout.setVisibility(View.INVISIBLE);
                    viewHolder.txtViewUserName.setVisibility(View.GONE);
                    viewHolder.txtViewDate.setVisibility(View.GONE);
                    viewHolder.imgViewProfilePic.setVisibility(View.GONE);
                    viewHolder.txtViewGroupName.setVisibility(View.GONE);


                    viewHolder.postCommentLayout.setPadding(0, 60,0, 0);

                    // The network name is the text after the first '!'. "This group needs
                    // members!Runners" splits into ["This group needs members", "Runners"], and
                    // index 1 gives Runners. The formatted resource is then parsed as HTML, so its
                    // markup is shown as styling.
                    if(postsList.get(position).getDescription().contains("This group needs members!")){
                        String networkName = postsList.get(position).getDescription().split("!")[1];
                        String boostPostContent = String.format(context.getResources().getString(R.string.boost_post_content), networkName);
                        viewHolder.txtViewComment.setText(Html.fromHtml(boostPostContent));
                    }
                    viewHolder.imgViewProfilePic.setOnClickListener(null);

                    // If the viewer has not joined, the Join button is shown, or the pending
                    // button when a request is already waiting. If the viewer has joined and is
                    // not admin, the whole row collapses to height 0. If the viewer is admin, the
                    // row stays with neither button.
                    if (!postsList.get(position).isJoinedNetwork()) {

                        if (!postsList.get(position).isPending()) {
                            viewHolder.boostJoinBtn.setVisibility(View.VISIBLE);
                            viewHolder.boostPendingButton.setVisibility(View.GONE);
                        } else {

                            viewHolder.boostPendingButton.setVisibility(View.VISIBLE);
                            viewHolder.boostJoinBtn.setVisibility(View.GONE);
                        }

                        // Passes the post's private and admin flags, which joinNetwork uses to
                        // choose the toast text.
                        viewHolder.boostJoinBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "Join Button Clicked");

                                joinNetwork(postsList.get(position).getNetWorkId(), postsList.get(position).isPrivateNetwork(), postsList.get(position).isAdmin());
                            }
                        });
                    } else if (!postsList.get(position).isAdmin()){

                        // A height of 0 hides the advert without removing it from postsList. Item
                        // count and positions are unchanged.
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        viewHolder.lytContainer.setLayoutParams(params1);
                    } else {
                        viewHolder.boostJoinBtn.setVisibility(View.GONE);
                    }


                }

                else if (currentUser != null && currentUser.getUserName() != null
                        && currentUser.getUserName().equalsIgnoreCase(postsList.get(position).getUserName())) {
                    Log.d(TAG, "My Own Post...let's color it  " + currentUser.getUserName());

                    if (postsList.get(position).onNewsFeed()){
                        viewHolder.txtViewGroupName.setVisibility(View.GONE);
                    }
                    // Only in ActivityUserTabs is the picture taken from the logged-in user's
                    // current profile URL instead of the URL stored with the post.
                    if(context instanceof ActivityUserTabs){

                        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(context);
                        postsList.get(position).setProfilePicURL(user.getProfilePicUrl());
                        Log.d(TAG, "user.getProfilePicUrl() " + user.getProfilePicUrl());
                    }
                    viewHolder.imgViewProfilePic.setOnClickListener(null);

                    colorPost(viewHolder,PostColor.Gray);
                    // Authors may always swipe their own posts to delete them.
                    viewHolder.swipeAction = ACTION_STATE_SWIPE;
                }
                else if (postsList.get(position).getUserName().equalsIgnoreCase(context.getResources().getString(R.string.projectToe_user))) {
                    Log.d(TAG, "its Project Toe Post...let's color it  ");
                    colorPost(viewHolder, PostColor.Orange);

                } else {

                    // Everyone else: white card. Moderators may swipe.
                    if(postsList.get(position).onNewsFeed()){
                        viewHolder.txtViewGroupName.setVisibility(View.GONE);
                    }
                    colorPost(viewHolder, PostColor.White);
                    if(currentUser.isModerator()){
                        viewHolder.swipeAction = ACTION_STATE_SWIPE;
                    }

                }
            }else {
                // On a group wall every post belongs to the same group, so the label is always
                // hidden.
                viewHolder.txtViewGroupName.setVisibility(View.GONE);
                if (postsList.get(position).isBroadcast()) {
                    Log.d(TAG, "Broadcast Post...let's color it  ");
                    colorPost(viewHolder,PostColor.Orange);

                    // Broadcasts here take the wall's Network image and name, not the values
                    // stored on the post.
                    postsList.get(position).setProfilePicURL(currentNetwork.getImage());
                    Log.d(TAG, "Group Picture" + currentNetwork.getImage());
                    viewHolder.txtViewUserName.setText(currentNetwork.getName());
                    viewHolder.imgViewProfilePic.setOnClickListener(null);
                    if(currentUser.isModerator()){
                        viewHolder.swipeAction = ACTION_STATE_SWIPE;
                    }

                } else if (currentUser != null && currentUser.getUserName() != null
                        && currentUser.getUserName().equalsIgnoreCase(postsList.get(position).getUserName())) {
                    Log.d(TAG, "My Own Post...let's color it  " + currentUser.getUserName());
                    if(context instanceof ActivityUserTabs){
                        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(context);
                        postsList.get(position).setProfilePicURL(user.getProfilePicUrl());
                        Log.d(TAG, "user.getProfilePicUrl() " + user.getProfilePicUrl());
                    }
                    viewHolder.imgViewProfilePic.setOnClickListener(null);

                    colorPost(viewHolder,PostColor.Gray);
                    viewHolder.swipeAction = ACTION_STATE_SWIPE;
                } else if (postsList.get(position).getUserName().equalsIgnoreCase(
                        context.getResources().getString(R.string.projectToe_user))) {
                    Log.d(TAG, "its Project Toe Post...let's color it  ");
                    colorPost(viewHolder, PostColor.Orange);
                    if(currentUser.isModerator()){
                        viewHolder.swipeAction = ACTION_STATE_SWIPE;
                    }

                } else {

                    colorPost(viewHolder, PostColor.White);
                    if(currentUser.isModerator()){
                        viewHolder.swipeAction = ACTION_STATE_SWIPE;
                    }

                }
                // Group admins may swipe every row on their group's wall, whatever the branch
                // above chose.
                Log.d(TAG,"IS ADMIN  "+ currentNetwork.getIsAdmin());
                if (currentNetwork != null && currentNetwork.getIsAdmin()) {
                    Log.d(TAG, "Group Admin can delete any post ");
                    viewHolder.swipeAction = ACTION_STATE_SWIPE;
                }
            }

            // Opens the list of users who liked the post only when the count is above zero;
            // otherwise a toast is shown. The count is read at click time, so it includes local
            // like and unlike changes.
            viewHolder.hugLbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (postsList.get(position).getNumOfLikes() > 0) {

                        Log.d(TAG, "(imgViewProfilePic setOnClickListener " + postsList.get(position).getUserName());

                        Intent intent = new Intent(context,ActivityLikesUsersDetails.class);

                        intent.putExtra("Current_Post_Id", postsList.get(position).getPostId());
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.no_useres_like, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Same behaviour as the hug label, for taps on the number.
            viewHolder.txtViewLikesNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (postsList.get(position).getNumOfLikes() > 0) {

                        Log.d(TAG, "(imgViewProfilePic setOnClickListener " + postsList.get(position).getUserName());

                        Intent intent = new Intent(context,ActivityLikesUsersDetails.class);

                        intent.putExtra("Current_Post_Id", postsList.get(position).getPostId());
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.no_useres_like, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Broadcast rows show the network picture: the wall's Network if there is one,
            // otherwise the image stored on the post. It uses the networks base URL and the
            // "250x250_" prefix. Other rows use the post's profile URL with the users base URL and
            // the same prefix. A missing or default name falls back to a fixed drawable URI.
            if (postsList.get(position).isBroadcast()) {
                String networkImageName;

                if (currentNetwork != null){
                    networkImageName = currentNetwork.getImage();

                } else {
                    networkImageName = postsList.get(position).getNetworkImage();
                }

                Log.d(TAG, "networkImageName: >>  " + networkImageName);
                if (networkImageName != null && !networkImageName.isEmpty() && !networkImageName.equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {

                    String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS, "250x250_", networkImageName);
                    // displayImage loads straight into the ImageView, so no tag check like the one
                    // for the post picture is done here.
                    ImageLoader.getInstance().displayImage(imgURL, viewHolder.imgViewProfilePic);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130837694", viewHolder.imgViewProfilePic);
                }


            } else if (postsList.get(position).getProfilePicURL() != null && !postsList.get(position).getProfilePicURL().isEmpty() && !postsList.get(position).getProfilePicURL().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {
                Log.d(TAG, "getProfilePicURL: >>  " + postsList.get(position).getProfilePicURL());
                String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", postsList.get(position).getProfilePicURL());
                ImageLoader.getInstance().displayImage(imgURL, viewHolder.imgViewProfilePic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837694", viewHolder.imgViewProfilePic);
            }

            // Clears swipe state: the foreground slides back to x = 0 and swiped is false, so
            // getSwipableView returns the foreground for a newly bound row.
            viewHolder.foreground.setX(0);
            viewHolder.swiped = false;
            Log.d(TAG, "swiped Adapter" + viewHolder.swiped );

            // A liked post always shows the selected heart. Otherwise posts from the app account
            // and broadcasts show the hug_super icon, and all others show the black heart.
            if (postsList.get(position).isLike()) {
                Log.d(TAG, "(I liked this post before ..... let's color it");
                viewHolder.imgViewHug.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_selected));
            } else {
                if (postsList.get(position).getUserName().equalsIgnoreCase(context.getResources().getString(R.string.projectToe_user))) {
                    viewHolder.imgViewHug.setImageDrawable(context.getResources().getDrawable(R.drawable.hug_super));
                } else if (postsList.get(position).isBroadcast()) {
                    viewHolder.imgViewHug.setImageDrawable(context.getResources().getDrawable(R.drawable.hug_super));
                } else {
                    viewHolder.imgViewHug.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_black));
                }
            }

            if (postsList.get(position).isFLagged()) {
                Log.d(TAG, "(I flagged this post before ....let's color it");
                viewHolder.imgViewFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.flagged));
            } else {
                viewHolder.imgViewFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.unflag));
            }

                // Posts with an advertise type of 0 take the normal path, and only when online. If
                // a delete is pending, the tap commits that delete instead of opening anything.
                // Otherwise the post opens in ActivityPostDetails from whichever host is set. The
                // intent carries the post, its index, its id and its ambassador value, and each
                // host uses its own request code.
                viewHolder.postCardViewiew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    if (postsList.get(position).getAdvertiseType() == 0) {
                        if (toeController.isConnectedToInternet(context)) {

                            Log.d(TAG, "position clicked before: " + position);
                            if (positionToDelete >= 0) {

                                doPendingDeleteMyPost();
                            } else {

                                Log.d(TAG, "position clicked after: " + position);
                                Log.d(TAG, "(OnClickListener position in list " + position);
                                Log.d(TAG, "(OnClickListener getPostId " + postsList.get(position).getPostId());

                                if (fragmentTabNewsFeed != null) {
                                    Intent iActivityPost = new Intent(fragmentTabNewsFeed.getActivity(), ActivityPostDetails.class);

                                    iActivityPost.putExtra("current_post", (Serializable) postsList.get(position));
                                    iActivityPost.putExtra("current_post_position", position);
                                    iActivityPost.putExtra("post_id", postsList.get(position).getPostId());
                                    iActivityPost.putExtra("ambassador_type", postsList.get(position).getAmbassador());

                                    fragmentTabNewsFeed.startActivityForResult(iActivityPost, FragmentTabNewsFeed.OPEN_POST_REQUEST_CODE);

                                } else if (activityGroupWall != null) {
                                    Intent iActivityPost = new Intent(activityGroupWall, ActivityPostDetails.class);

                                    iActivityPost.putExtra("current_post", (Serializable) postsList.get(position));
                                    iActivityPost.putExtra("current_post_position", position);
                                    iActivityPost.putExtra("post_id", postsList.get(position).getPostId());
                                    iActivityPost.putExtra("ambassador_type", postsList.get(position).getAmbassador());

                                    activityGroupWall.startActivityForResult(iActivityPost, ActivityGroupWall.OPEN_PRIVATE_POST_REQUEST_CODE);

                                } else if (activityUserPosts != null) {
                                    Intent iActivityPost = new Intent(activityUserPosts, ActivityPostDetails.class);

                                    iActivityPost.putExtra("current_post", (Serializable) postsList.get(position));
                                    iActivityPost.putExtra("current_post_position", position);
                                    iActivityPost.putExtra("post_id", postsList.get(position).getPostId());
                                    iActivityPost.putExtra("ambassador_type", postsList.get(position).getAmbassador());

                                    activityUserPosts.startActivityForResult(iActivityPost, ActivityProfileOwnerPosts.OPEN_POST_REQUEST_CODE);
                                }
                            }
                        }
                    } else if (postsList.get(position).getAdvertiseType() == AdvertisingType.ONLINE_THERAPY_POST) {

                        // The context is cast to Activity, so this dialog path needs the adapter
                        // to be built with an Activity context.
                        CustomAlertDialog.displayOnlineTherapyInfoDialog((Activity)context);
                        if (fragmentTabNewsFeed != null) {
                            fragmentTabNewsFeed.trackTryOnlineTherapy();
                        }
                    } else if (postsList.get(position).getAdvertiseType() == AdvertisingType.RELATIONSHIP_ADVISOR) {

                        CustomAlertDialog.displayRelationshipAdvisorInfoDialog((Activity)context);
                    }

                    else if (postsList.get(position).getAdvertiseType() == AdvertisingType.BOOST_POST) {
                        // The boost path always opens the group profile through the news feed
                        // fragment, with request code 88.
                        Intent groupProfile = new Intent(fragmentTabNewsFeed.getActivity(), ActivityCreateGroupProfile.class);
                        groupProfile.putExtra("Current_Network_Id", postsList.get(position).getNetWorkId());
                        fragmentTabNewsFeed.startActivityForResult(groupProfile, 88);
                    }
                    }
                });

            // First asks the server whether the post still exists. If it does, the like is
            // toggled: the request is sent, the local flag and count change at once without
            // waiting for its reply (4 likes become 5), and the row is rebound. If the post was
            // deleted, it is removed locally and a PostIsDeleted event carries its index.
            viewHolder.imgViewHug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentUser != null) {

                        if (toeController.isConnectedToInternet(context)) {
                            toeController.isPostDeleted(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken())
                                    .onSuccess(new Continuation<Boolean, Object>() {
                                        @Override
                                        public Object then(Task<Boolean> task) throws Exception {

                                            if (!task.isFaulted()) {

                                                boolean isPostDeleted = task.getResult();

                                                if (!isPostDeleted) {

                                                    if (postsList.get(position).isLike()) {

                                                        Log.d(TAG, "I LIKED IT BEFORE. Let's unlike");

                                                        toeController.unLikePost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken());

                                                        postsList.get(position).setIsLike(false);
                                                        // Changing the model directly lets the rebind show
                                                        // the new count before any refresh from the server.
                                                        postsList.get(position).setNumOfLikes(postsList.get(position).getNumOfLikes() - 1);

                                                    } else {
                                                        toeController.likePost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken());
                                                        Log.d(TAG, "I DIDN't LIKE IT BEFORE. let's like it.");

                                                        postsList.get(position).setIsLike(true);
                                                        postsList.get(position).setNumOfLikes(postsList.get(position).getNumOfLikes() + 1);

                                                        // Only a new like is reported to the host for
                                                        // tracking; unlikes are not.
                                                        if (fragmentTabNewsFeed != null) {
                                                            fragmentTabNewsFeed.trackHug();
                                                        } else if (activityGroupWall != null) {
                                                            ((ActivityGroupWall) activityGroupWall).trackHug();
                                                        } else if (activityUserPosts != null) {
                                                            ((ActivityProfileOwnerPosts) activityUserPosts).trackHug();
                                                        }

                                                    }

                                                    updateHugLbl(viewHolder.hugLbl, postsList.get(position).getNumOfLikes());
                                                    // Rebinding redraws the heart icon and the number
                                                    // from the changed model.
                                                    notifyItemChanged(position);

                                                } else {

                                                    // notifyItemRemoved animates the removal, and
                                                    // notifyDataSetChanged then rebinds every row so
                                                    // their captured positions match the shifted
                                                    // indices.
                                                    postsList.remove(position);
                                                    notifyItemRemoved(position);
                                                    notifyDataSetChanged();

                                                    toeController.getBus().post(new ToeEvent<>(EventType.PostIsDeleted, Integer.valueOf(position), null));
                                                }

                                            }
                                            return null;
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                }
            });

            viewHolder.imgViewFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentUser != null) {

                        if (toeController.isConnectedToInternet(context)) {

                            // Changes the model's flag before the request replies, and rebinds the
                            // row to redraw the icon.
                            if(postsList.get(position).isFLagged()){
                                // Chooses unFlagPost or flagPost from the local flag. The
                                // request's result is not awaited before the flag is changed.
                                Log.d(TAG, "I FLAGGED IT BEFORE. Let's UnFlag");
                                toeController.unFlagPost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken());
                                postsList.get(position).setIsFLagged(false);
                            }else{
                                toeController.flagPost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken());
                                postsList.get(position).setIsFLagged(true);
                                Log.d(TAG, "I DIDN't FLAG IT BEFORE. Let's flag it");
                            }
                            notifyItemChanged(position);

                        }
                    }
                }

            });

            // Tapping the undo area after a swipe cancels the pending delete.
            viewHolder.undolayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "undo clicked!");
                    undoDeleteMyPost();
                }
            });

            // Builds a new dialog on each tap, anchored to the bottom of the screen, with cancel,
            // share, report and block actions.
            viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.share_dialog_layout);
                    // A transparent window background lets the dialog layout's own shape and
                    // colours show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                    // Set the position at bottom
                    wlp.gravity = Gravity.BOTTOM;

                    dialog.getWindow().setAttributes(wlp);

                    Button cancelButton = (Button ) dialog.findViewById(R.id.cancel_btn);
                    // if button is clicked, close the custom dialog
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button shareButton = (Button ) dialog.findViewById(R.id.share_post_bttn);

                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Sharing happens only when the post has a description. The shared
                            // text includes the author's name, the quoted description, and a store
                            // link built from the app's package name.
                            if(postsList.get(position).getDescription() != null) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);

                                String myString = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                                URI myUri = null;
                                try {
                                    myUri = new URI(myString);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "This person needs help! " + postsList.get(position).getUserName() + " posted \"" + postsList.get(position).getDescription() + "\"Please add them on Project Toe!  \n" + myUri);
                                sendIntent.setType("text/plain");
                                context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                            }
                        }
                    });

                    // Report and block are shown only when the viewer is not the post's author, or
                    // when the viewer's name is unknown.
                    final Button reportButton = (Button) dialog.findViewById(R.id.report_post_bttn);
                    if (currentUser == null || currentUser.getUserName() == null || !(currentUser.getUserName().equalsIgnoreCase(postsList.get(position).getUserName()))) {
                        reportButton.setVisibility(View.VISIBLE);
                        if (postsList.get(position).isFLagged()) {
                            reportButton.setText(context.getString(R.string.unreport));
                        } else {
                            reportButton.setText(context.getString(R.string.report));
                        }
                    } else {
                        reportButton.setVisibility(View.GONE);
                    }

                    // Unlike the flag icon on the row, this waits for the server. The local flag
                    // and the button text change only when flagPost or unFlagPost succeeds.
                    reportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (currentUser != null) {

                                if (toeController.isConnectedToInternet(context)) {

                                    if(postsList.get(position).isFLagged()) {
                                        Log.d(TAG, "I FLAGGED IT BEFORE. Let's UnFlag");
                                        toeController.unFlagPost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken()).onSuccess(new Continuation<Void, Void>() {

                                            @Override
                                            public Void then(Task<Void> task) throws Exception {
                                                postsList.get(position).setIsFLagged(false);
                                                reportButton.setText(context.getString(R.string.report));


                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR);

                                    } else {
                                        Log.d(TAG, "I DIDN't FLAG IT BEFORE. Let's flag it");

                                        toeController.flagPost(currentUser.getUserName(), postsList.get(position).getPostId(), currentUser.getAccessToken()).onSuccess(new Continuation<Void, Void>() {

                                            @Override
                                            public Void then(Task<Void> task) throws Exception {

                                                postsList.get(position).setIsFLagged(true);
                                                reportButton.setText(context.getString(R.string.unreport));

                                                // Flagging a post that has a picture also posts
                                                // RefreshNewsFeed, using the same picture test as
                                                // the bind above.
                                                if (postImageName != null && !postImageName.isEmpty() && !postImageName.equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))

                                                        && !postImageName.trim().equals("") && !postImageName.trim().equals(" ")) {

                                                    toeController.getBus().post(new ToeEvent<>(EventType.RefreshNewsFeed, null, null));
                                                }
                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR);

                                    }
                                    // These lines run right after the request is sent, not after
                                    // its reply.
                                    updateCommentLbl(viewHolder.commentLbl, postsList.get(position).getNumComments());
                                    notifyItemChanged(position);

                                }
                            }
                        }
                    });
                    Button blockButton = (Button) dialog.findViewById(R.id.block_user_bttn);
                    if (currentUser == null || currentUser.getUserName() == null || !(currentUser.getUserName().equalsIgnoreCase(postsList.get(position).getUserName()))) {
                        blockButton.setVisibility(View.VISIBLE);
                    } else {
                        blockButton.setVisibility(View.GONE);
                    }
                    blockButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Needs a saved user name and token and a post author. The confirm
                            // dialog's result is true only if the user agreed to block.
                            if(Utilities.getSavedUserName() != null && Utilities.getSavedUserAccessToken() != null && !Utilities.isNullOrEmpty(postsList.get(position).getUserName())) {

                                CustomAlertDialog.displayConfirmDialog(R.string.block_friend_dialog_title, R.string.block_friend_dialog_msg, context)
                                        .onSuccess(new Continuation<Boolean, Object>() {
                                            @Override
                                            public Object then(Task<Boolean> task) throws Exception {

                                                if (task.getResult()) {

                                                    if (toeController.isConnectedToInternet(context)) {

                                                        // After a successful block, every conversation with
                                                        // that user is deleted and the feed or group wall
                                                        // host is refreshed. The own-posts host is not
                                                        // refreshed here.
                                                        toeController.blockFriend(Utilities.getSavedUserName(), postsList.get(position).getUserName(), Utilities.getSavedUserAccessToken()).onSuccess(new Continuation<Void, Object>() {
                                                            @Override
                                                            public Object then(Task<Void> task) throws Exception {
                                                                Log.d(TAG, "Block onSuccess ");

                                                                deleteFriendConversations(postsList.get(position).getUserName());
                                                                if (fragmentTabNewsFeed != null) {
                                                                    fragmentTabNewsFeed.refresh();
                                                                } else if (activityGroupWall != null) {
                                                                    ((ActivityGroupWall) activityGroupWall).refresh();
                                                                }

                                                                return null;
                                                            }
                                                        });
                                                    }
                                                }
                                                return null;
                                            }
                                        });
                            }
                        }
                    });

                    dialog.show();

                }
            });

        }
    }

    /**
     * Deletes, for all participants, every conversation that includes friendName. If the client
     * returns an empty list, nothing happens.
     */
    public void deleteFriendConversations(String friendName) {
        Log.d(TAG, "deleteFriendConversations");
        List<Conversation> friendConversationsList = layerClient.getConversationsWithParticipants(friendName);

        for (Conversation friendConv : friendConversationsList) {

            friendConv.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        }
    }


    /**
     * Does nothing without a network id, a user or a connection. On success, a non-admin joining a
     * private group is told a request is pending; anyone else is told the join worked. The host
     * then records the join, and RefreshGroups is posted.
     */
    private void joinNetwork(final String netWorkId, final boolean isPrivate, final boolean isAdmin) {
        if (!Utilities.isNullOrEmpty(netWorkId) && currentUser != null && toeController.isConnectedToInternet(context)) {

            toeController.joinNetwork(currentUser.getUserName(), currentUser.getAccessToken(), netWorkId).onSuccess(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {

                    Log.d(TAG, "JoinNetworkOK");

                    if (isPrivate && !isAdmin) {

                        Toast.makeText(context, R.string.str_pending_request_sent, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.str_join_group_successful, Toast.LENGTH_LONG).show();
                    }

                    if (fragmentTabNewsFeed != null) {
                        fragmentTabNewsFeed.trackJoinGroup();
                    } else if (activityGroupWall != null) {
                        ((ActivityGroupWall) activityGroupWall).trackJoinGroup();
                    } else if (activityUserPosts != null) {
                        ((ActivityProfileOwnerPosts) activityUserPosts).trackJoinGroup();
                    }

                    toeController.getBus().post(new ToeEvent<>(EventType.RefreshGroups, null, null));


                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Orange uses the "super" icons and colorPrimary text. Gray and White differ only in the card
     * background, and share the plain icons and light_gray text. Each branch of a bind calls this
     * once, which replaces the colours left from a previous post.
     */
    private void colorPost(ToePostViewHolder viewHolder, PostColor postColor){
        if (postColor == PostColor.Orange) {
            viewHolder.postCardViewiew.setCardBackgroundColor(context.getResources().getColor(R.color.very_light_orange));

            viewHolder.imgViewComment.setImageDrawable(context.getResources().getDrawable(R.drawable.comment_super));
            viewHolder.imgViewShare.setImageDrawable(context.getResources().getDrawable(R.drawable.more_super));

            viewHolder.commentLbl.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.hugLbl.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            viewHolder.txtViewCommentNum.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.txtViewLikesNum.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            viewHolder.txtViewDate.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.txtViewGroupName.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        }
        else
        {
            if (postColor == PostColor.Gray) {
                viewHolder.postCardViewiew.setCardBackgroundColor(context.getResources().getColor(R.color.gray));

            } else {
                viewHolder.postCardViewiew.setCardBackgroundColor(Color.WHITE);
            }
            viewHolder.imgViewComment.setImageDrawable(context.getResources().getDrawable(R.drawable.comment));
            viewHolder.imgViewShare.setImageDrawable(context.getResources().getDrawable(R.drawable.more));

            viewHolder.commentLbl.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.hugLbl.setTextColor(context.getResources().getColor(R.color.light_gray));

            viewHolder.txtViewCommentNum.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.txtViewLikesNum.setTextColor(context.getResources().getColor(R.color.light_gray));

            viewHolder.txtViewDate.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.txtViewGroupName.setTextColor(context.getResources().getColor(R.color.light_gray));

        }
    }

    /**
     * Rebinding the row moves its foreground back to x = 0 with swiped false, so the post shows
     * again. Then the pending index is cleared.
     */
    public void undoDeleteMyPost() {

        notifyItemChanged(positionToDelete);
        positionToDelete = -1;
    }

    /**
     * Stores the swiped row's adapter position. getAdapterPosition can return
     * RecyclerView.NO_POSITION, which is -1 and so reads as no pending delete.
     */
    public void prepareDeleteMyPost(RecyclerView.ViewHolder viewHolder) {

        if(getPostsList() != null) {
            positionToDelete = viewHolder.getAdapterPosition();
            Log.d(TAG, "positionToDelete: " + positionToDelete);
        }
    }

    /**
     * Runs only when a pending index is in range and the device is online. The author path calls
     * deletePost. Otherwise deletePostByGroupAdmin is used when a wall network is set and the post
     * is joined and admin, or when the viewer is a moderator. If neither applies, no request is
     * sent.
     */
    public void doPendingDeleteMyPost() {

        if (positionToDelete >= 0 && toeController.isConnectedToInternet(context)
                && currentUser != null && getPostsList() != null && getPostsList().size() > positionToDelete){

            final ToePost postToDelete = getPostsList().get(positionToDelete);

            if (postToDelete != null && currentUser.getUserName().equalsIgnoreCase(postToDelete.getUserName())) {
                Log.d(TAG, "equals...");
                // continueWith runs on failure as well as success, unlike onSuccess, so the row
                // can be restored if the request fails.
                toeController.deletePost(currentUser.getUserName(), postToDelete.getPostId(), currentUser.getAccessToken()).continueWith(new Continuation<Void, Void>() {

                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Earlier removals may have shifted the list, so the post is looked up
                        // again.
                        int currentPosition = postsList.indexOf(postToDelete);
                        if (currentPosition < 0) {
                            return null;
                        }
                        // On success the post is removed and all rows are rebound so their
                        // captured positions stay current. On failure, rebinding the row moves it
                        // back from its swiped state.
                        if(!task.isFaulted()){
                            postsList.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                            notifyDataSetChanged();
                        }else{
                            notifyItemChanged(currentPosition);
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

                Log.d(TAG, "Delete Post is Done");
            } else if (postToDelete != null  && currentNetwork != null && (postToDelete.isJoinedNetwork()
                    && postToDelete.isAdmin()) || currentUser.isModerator()){

                Log.d(TAG, "equals...");
                toeController.deletePostByGroupAdmin(currentUser.getUserName(), currentUser.getUserName(), postToDelete.getPostId(), currentUser.getAccessToken()).continueWith(new Continuation<Void, Void>() {

                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        int currentPosition = postsList.indexOf(postToDelete);
                        if (currentPosition < 0) {
                            return null;
                        }
                        if(!task.isFaulted()){
                            postsList.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                            notifyDataSetChanged();
                        }else{
                            notifyItemChanged(currentPosition);
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

                Log.d(TAG, "Delete Post is Done");
            }
            // Cleared whichever path ran, so a later tap opens posts again.
            positionToDelete = -1;
        }
    }

    /**
     * The singular resource is used for exactly 1; 0, 2 and higher use the plural.
     */
    private void updateCommentLbl(TextView commentLbl, int numComments) {
        if (numComments == 1) {
            commentLbl.setText(R.string.comment);
        } else {
            commentLbl.setText(R.string.comments);
        }

    }

    /**
     * Same rule as the comment label: singular only for exactly 1 like.
     */
    private void updateHugLbl(TextView hugLbl, int numOfLikes) {

        if (numOfLikes == 1) {
            hugLbl.setText(R.string.hug);
        } else {
            hugLbl.setText(R.string.hugs);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows before setPostsList is
        // called.
        return (postsList == null ? 0 : postsList.size());
    }

    /**
     * Looks up every child view once per inflated row, so a bind only sets properties. swipeAction
     * and swiped hold each row's swipe state, and getSwipableView reads swiped.
     */
    public static class ToePostViewHolder extends RecyclerView.ViewHolder {

        public TextView txtViewComment;
        public TextView txtViewUserName;
        public TextView txtViewCommentNum;
        public TextView txtViewLikesNum;
        public ImageView imgViewProfilePic;
        public ImageView imgViewPostPic;

        public CardView postCardViewiew;

        public ImageView imgViewHug;
        public ImageView imgViewComment;
        public ImageView imgViewShare;
        public ImageView imgViewFlag;
        public TextView commentLbl;
        public TextView hugLbl;
        public TextView txtViewDate;

        public LinearLayout shareView;
        public LinearLayout postPicLayout;
        public LinearLayout commentHugsShareLayout;
        public LinearLayout postCommentLayout;
        public LinearLayout commentJoinLayout;
        public Button boostJoinBtn;
        public ImageButton boostPendingButton;


        /**
         * foreground is the post card that slides on a swipe; background is the undo area shown
         * behind it.
         */
        public View foreground;
        public View background;
        /**
         * Holds ACTION_STATE_NO_SWIPE or ACTION_STATE_SWIPE, as set in onBindViewHolder.
         */
        public int swipeAction;
        public boolean swiped = false;
        public RelativeLayout undolayout;
        public FrameLayout lytContainer;
        public TextView txtViewGroupName;
        public ImageView imgViewAmbassador;

        public ToePostViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            txtViewComment = (TextView) itemLayoutView.findViewById(R.id.post_comment);
            txtViewUserName = (TextView) itemLayoutView.findViewById(R.id.post_userName);
            txtViewCommentNum = (TextView) itemLayoutView.findViewById(R.id.post_commentsNum);
            txtViewLikesNum = (TextView) itemLayoutView.findViewById(R.id.post_likesNum);
            imgViewProfilePic = (ImageView) itemLayoutView.findViewById(R.id.post_profilePic);
            imgViewPostPic = (ImageView) itemLayoutView.findViewById(R.id.postPic);

            postCardViewiew = (CardView) itemLayoutView.findViewById(R.id.post_card_view);

            imgViewHug = (ImageView) itemLayoutView.findViewById(R.id.post_hug_img);
            imgViewComment = (ImageView) itemLayoutView.findViewById(R.id.post_comment_img);
            imgViewShare = (ImageView) itemLayoutView.findViewById(R.id.post_share_img);
            imgViewFlag = (ImageView) itemLayoutView.findViewById(R.id.post_flag_img);
            commentLbl = (TextView) itemLayoutView.findViewById(R.id.post_comment_lbl);
            hugLbl = (TextView) itemLayoutView.findViewById(R.id.post_likesNum_lbl);
            txtViewDate = (TextView) itemLayoutView.findViewById(R.id.post_date);
            shareView = (LinearLayout)itemLayoutView.findViewById(R.id.share_layout);

            postPicLayout = (LinearLayout) itemLayoutView.findViewById(R.id.post_pic_layout);
            commentHugsShareLayout = (LinearLayout) itemLayoutView.findViewById(R.id.post_commentsNum_layout);
            postCommentLayout = (LinearLayout) itemLayoutView.findViewById(R.id.post_comment_layout);
            commentJoinLayout = (LinearLayout) itemLayoutView.findViewById(R.id.comment_join_layout);
            boostJoinBtn = (Button) itemLayoutView.findViewById(R.id.boost_join_button);
            boostPendingButton = (ImageButton) itemLayoutView.findViewById(R.id.boost_pending_button);


            foreground = itemLayoutView.findViewById(R.id.post_layout);
            background = itemLayoutView.findViewById(R.id.undo_delete_layout);
            undolayout = (RelativeLayout)itemLayoutView.findViewById(R.id.undo_layout);
            lytContainer = (FrameLayout) itemLayoutView.findViewById(R.id.lyt_container);
            txtViewGroupName = (TextView) itemLayoutView.findViewById(R.id.group_name_lbl);
            imgViewAmbassador = (ImageView) itemLayoutView.findViewById(R.id.ambassador_badge);
        }

        /**
         * Returns the background undo view once the row has been swiped, and the foreground card
         * otherwise.
         */
        public View getSwipableView() {
            return swiped ? background : foreground;
        }

    }

    /**
     * The three card styles that colorPost applies.
     */
    enum PostColor{
        Orange,
        Gray,
        White

    }
}
