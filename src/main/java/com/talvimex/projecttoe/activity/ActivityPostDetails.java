/*
 * Shows one post card with its comments. currentPost is the one copy that every action changes, so
 * the result sent back carries the current hug, flag and comment state. With CURRENT_POST the card
 * is drawn at once and loadComments fetches the comments; without it, loadPost fetches the post
 * together with its comments. Most actions only send a controller request, and the outcome arrives
 * as a ToeEvent that onEvent applies on the UI thread, redrawing through updateCommentsList and
 * updatePostActions. setPostResult must run before the screen finishes, which both back and
 * BlockFriendOK do.
 */
package com.talvimex.projecttoe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ToePostCommentsListAdapter;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;

import java.util.List;

/**
 * One post with its comments. A post list passes the post itself (CURRENT_POST) and only its
 * comments are loaded; a notification passes only POST_ID and the post is loaded with its
 * comments. The user comments, deletes own comments (long press), hugs or un-hugs, flags, shares,
 * sees who hugged and blocks the author. Back returns RESULT_OK with the post as it now stands and
 * the list position it came from; USER_BLOCKED asks the list to reload instead.
 */
public class ActivityPostDetails extends ActivityBase {

    public static final String CURRENT_POST = "current_post";
    public static final String CURRENT_POST_POSITION = "current_post_position";
    public static final String POST_ID = "post_id";
    /**
     * When given, this value takes the place of the post's own ambassador value; only 2 shows the
     * badge.
     */
    public static final String AMBASSADOR_TYPE = "ambassador_type";
    /**
     * When true, the author picture opens the group profile instead of the author.
     */
    public static final String OPEN_GROUP_DETAIL = "open_group_detail";
    /**
     * Result extra, true only after BlockFriendOK. It tells the caller to reload its list instead
     * of patching one row.
     */
    public static final String USER_BLOCKED = "user_blocked";

    /**
     * "1" when a push notification opened this screen in a new task; back then opens the tabs and
     * resets it.
     */
    public static String indicator = "0";

    private View postCard;
    private ImageView profilePic;
    private TextView userNameTxt;
    private ImageView ambassadorBadge;
    private TextView groupNameTxt;
    private TextView dateTxt;
    private ImageView flagImg;
    private TextView descriptionTxt;
    private View postPicLayout;
    private ImageView postPic;
    private ImageView hugImg;
    private TextView likesNumTxt;
    private TextView hugLbl;
    private TextView commentsNumTxt;
    private TextView commentLbl;
    private ProgressBar progressBar;
    private ListView commentsList;
    private EditText addCommentTxt;
    private Button sendCommentBttn;

    private ToePostCommentsListAdapter commentsAdapter;
    protected ToeUser currentUser;
    /**
     * Stays null on the notification path until loadPost answers, so every action checks it first.
     */
    private ToePost currentPost;
    /**
     * Every request below uses this id, not the id inside currentPost, so the POST_ID extra is
     * needed on both entry paths.
     */
    private String postId;
    /**
     * The row whose delete was sent; DeleteCommentToPostOk removes it. -1 when none is pending.
     */
    private int commentToDeletePosition = -1;
    private boolean userBlocked = false;

    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        setTitle(R.string.post);
        postCard = findViewById(R.id.post_details_card);
        profilePic = (ImageView) findViewById(R.id.post_profilePic);
        userNameTxt = (TextView) findViewById(R.id.post_userName);
        ambassadorBadge = (ImageView) findViewById(R.id.ambassador_badge);
        groupNameTxt = (TextView) findViewById(R.id.group_name_lbl);
        dateTxt = (TextView) findViewById(R.id.post_date);
        flagImg = (ImageView) findViewById(R.id.post_flag_img);
        descriptionTxt = (TextView) findViewById(R.id.post_comment);
        postPicLayout = findViewById(R.id.post_pic_layout);
        postPic = (ImageView) findViewById(R.id.postPic);
        hugImg = (ImageView) findViewById(R.id.post_hug_img);
        likesNumTxt = (TextView) findViewById(R.id.post_likesNum);
        hugLbl = (TextView) findViewById(R.id.post_likesNum_lbl);
        commentsNumTxt = (TextView) findViewById(R.id.post_commentsNum);
        commentLbl = (TextView) findViewById(R.id.post_comment_lbl);
        progressBar = (ProgressBar) findViewById(R.id.post_details_progressBar);
        commentsList = (ListView) findViewById(R.id.post_comments_list);
        addCommentTxt = (EditText) findViewById(R.id.add_comment_txt);
        sendCommentBttn = (Button) findViewById(R.id.send_comment_bttn);
        // The card's swipe-to-delete layer belongs to the lists only.
        findViewById(R.id.undo_delete_layout).setVisibility(View.GONE);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        postId = getIntent().getStringExtra(POST_ID);
        currentPost = (ToePost) getIntent().getSerializableExtra(CURRENT_POST);

        // An empty adapter is in place before any load, so a long press or an early
        // AddCommentToPostOk always finds one.
        showComments(null);
        commentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteComment(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        sendCommentBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
        hugImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hugOrUnHug();
            }
        });
        // The count and its label share one listener, so either one opens the list of huggers.
        View.OnClickListener openLikesUsers = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLikesUsers();
            }
        };
        hugLbl.setOnClickListener(openLikesUsers);
        likesNumTxt.setOnClickListener(openLikesUsers);
        flagImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagOrUnFlag();
            }
        });
        findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostOptions();
            }
        });
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthor();
            }
        });

        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");

        if (currentPost != null) {
            displayPost();
            loadComments();
        } else {
            loadPost();
        }
    }

    /**
     * A failure leaves the screen empty; ViewPostError tells the user.
     */
    private void loadPost() {
        // The bar is hidden here as well, since no callback will run to hide it.
        if (currentUser == null || !toeController.isConnectedToInternet(this)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        toeController.viewPost(currentUser.getUserName(), postId, currentUser.getAccessToken()).onSuccess(new Continuation<ToePost, Void>() {
            @Override
            public Void then(Task<ToePost> task) throws Exception {
                progressBar.setVisibility(View.GONE);
                // A null post leaves the card hidden.
                if (task.getResult() != null) {
                    currentPost = task.getResult();
                    displayPost();
                    // The comments come in the same response, so no second request is needed.
                    showComments(currentPost.getPostCommentsList());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loadComments() {
        if (currentUser == null || !toeController.isConnectedToInternet(this)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // continueWith runs on failure too, so the bar is hidden either way and the error's own
        // message is toasted.
        toeController.getPostComments(currentUser.getUserName(), postId, currentUser.getAccessToken()).continueWith(new Continuation<List<ToePostComment>, Void>() {
            @Override
            public Void then(Task<List<ToePostComment>> task) throws Exception {
                progressBar.setVisibility(View.GONE);
                if (task.isFaulted()) {
                    Toast.makeText(ActivityPostDetails.this, task.getError().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    showComments(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A null list is an empty one.
     */
    private void showComments(List<ToePostComment> comments) {
        // A new adapter replaces the old rows rather than merging with them, which is why
        // commentsAdapter is reassigned.
        commentsAdapter = new ToePostCommentsListAdapter(this, R.layout.item_post_comment_layout, comments, toeController, layerClient);
        commentsList.setAdapter(commentsAdapter);
        updateCommentsList();
    }

    private void updateCommentsList() {
        commentsAdapter.notifyDataSetChanged();
        // An empty list is hidden.
        commentsList.setVisibility(commentsAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        // The height is recomputed after every change, so the list follows its row count.
        commentsAdapter.justifyListViewHeightBasedOnChildren(commentsList);
    }

    /**
     * Drawn as in the post lists: a broadcast shows its group as author.
     */
    private void displayPost() {
        postCard.setVisibility(View.VISIBLE);
        userNameTxt.setText(currentPost.isBroadcast() ? currentPost.getNetworkName() : currentPost.getUserName());
        Utilities.setTextWithURLs(descriptionTxt, currentPost.getDescription(), this);
        dateTxt.setText(Utilities.getFormattedDateTimee(currentPost.getPostTimeStamp()));
        // The tag is hidden for news-feed posts, for broadcasts, and when there is no group name.
        // Otherwise a group named Runners shows as "#Runners".
        if (currentPost.onNewsFeed() || currentPost.isBroadcast() || Utilities.isNullOrEmpty(currentPost.getNetworkName())) {
            groupNameTxt.setVisibility(View.GONE);
        } else {
            groupNameTxt.setText(String.format("#%s", currentPost.getNetworkName()));
            groupNameTxt.setVisibility(View.VISIBLE);
        }
        // The intent extra wins, and the post's own value is only the default; only 2 shows the
        // badge.
        ambassadorBadge.setVisibility(getIntent().getIntExtra(AMBASSADOR_TYPE, currentPost.getAmbassador()) == 2 ? View.VISIBLE : View.GONE);

        // A broadcast uses the group's image and the groups' image URL. The file name gets a size
        // prefix: "a.jpg" becomes SERVER_URL_IMAGE + "250x250_a.jpg".
        String picName = currentPost.isBroadcast() ? currentPost.getNetworkImage() : currentPost.getProfilePicURL();
        if (isImageName(picName)) {
            String picUrl = currentPost.isBroadcast() ? ConfigSettings.SERVER_URL_IMAGE_FOR_NETWORKS : ConfigSettings.SERVER_URL_IMAGE;
            ImageLoader.getInstance().displayImage(String.format("%s%s%s", picUrl, "250x250_", picName), profilePic);
        } else {
            // With no usable name, the bundled default picture is shown.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_pic, profilePic);
        }
        if (isImageName(currentPost.getImage())) {
            postPicLayout.setVisibility(View.VISIBLE);
            // Post images use the 600x500_ prefix and the posts' URL. With no image, the whole
            // picture area is hidden.
            ImageLoader.getInstance().displayImage(String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE_FOR_POSTS, "600x500_", currentPost.getImage()), postPic);
        } else {
            postPicLayout.setVisibility(View.GONE);
        }
        updatePostActions();
    }

    private boolean isImageName(String name) {
        // False for null, for empty or spaces-only names, and for the default picture's name in
        // any letter case. Each of these falls back to the bundled drawable.
        return !Utilities.isNullOrEmpty(name) && !name.trim().isEmpty() && !name.equalsIgnoreCase(getString(R.string.default_profile_pic_name));
    }

    /**
     * The hug, comment and flag parts of the card, redrawn after each change.
     */
    private void updatePostActions() {
        likesNumTxt.setText(Utilities.convertToString(currentPost.getNumOfLikes()));
        // Only exactly 1 takes the singular, so 0 reads "0 hugs".
        hugLbl.setText(currentPost.getNumOfLikes() == 1 ? R.string.hug : R.string.hugs);
        commentsNumTxt.setText(Utilities.convertToString(currentPost.getNumComments()));
        commentLbl.setText(currentPost.getNumComments() == 1 ? R.string.comment : R.string.comments);
        // A hug by the user comes first and shows the selected heart. After that, a broadcast or a
        // post by the app's own account gets the special icon, and any other post the black heart.
        if (currentPost.isLike()) {
            hugImg.setImageResource(R.drawable.heart_selected);
        } else if (currentPost.isBroadcast() || currentPost.getUserName().equalsIgnoreCase(getString(R.string.projectToe_user))) {
            hugImg.setImageResource(R.drawable.hug_super);
        } else {
            hugImg.setImageResource(R.drawable.heart_black);
        }
        flagImg.setImageResource(currentPost.isFLagged() ? R.drawable.flagged : R.drawable.unflag);
    }

    private boolean isOwnPost() {
        // Compared ignoring case, and false when nobody is logged in.
        return currentUser != null && currentUser.getUserName().equalsIgnoreCase(currentPost.getUserName());
    }

    /**
     * The comment appears when AddCommentToPostOk brings it back.
     */
    private void addComment() {
        String comment = addCommentTxt.getText().toString().trim();
        // Blank or spaces-only text is not sent, and the field is left as it is.
        if (comment.isEmpty() || currentUser == null || !toeController.isConnectedToInternet(this)) {
            return;
        }
        // Disabled until AddCommentToPostOk or AddCommentToPostFailed turns it back on, so one tap
        // sends one comment.
        sendCommentBttn.setEnabled(false);
        toeController.addCommentToPost(currentUser.getUserName(), postId, comment, currentUser.getAccessToken());
    }

    /**
     * Only the user's own comments; the row goes when DeleteCommentToPostOk arrives.
     */
    private void deleteComment(final int position) {
        final ToePostComment comment = commentsAdapter.getItem(position);
        // Comments by anyone else, matched ignoring case, are ignored without any message.
        if (currentPost == null || currentUser == null || !comment.getUsername().equalsIgnoreCase(currentUser.getUserName())) {
            return;
        }
        CustomAlertDialog.displayConfirmDialog(R.string.delete_comment_dialog_title, R.string.delete_comment_dialog_msg, this).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult() && toeController.isConnectedToInternet(ActivityPostDetails.this)) {
                    // The position is stored only after the user confirms. A second delete before
                    // the answer arrives overwrites it.
                    commentToDeletePosition = position;
                    // The post owner's name goes first and the deleting user's name second.
                    toeController.deleteCommentToPost(currentPost.getUserName(), currentUser.getUserName(), postId,
                            comment.getCommentId(), currentUser.getAccessToken());
                }
                return null;
            }
        });
    }

    /**
     * Asks the server whether the user has hugged the post, so a stale copy from a list never
     * hugs twice, then hugs or un-hugs and counts it here.
     */
    private void hugOrUnHug() {
        if (currentPost == null || currentUser == null || !toeController.isConnectedToInternet(this)) {
            return;
        }
        final String userName = currentUser.getUserName();
        final String accessToken = currentUser.getAccessToken();
        // onSuccess runs on the UI thread, so the continuation can redraw the card directly.
        toeController.isLikedPost(userName, postId, accessToken).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The local copy changes as soon as the request is sent: a hug takes 4 to 5, and
                // an un-hug takes 5 to 4. A failure only shows LikePostError and leaves the count
                // as changed.
                if (task.getResult()) {
                    toeController.unLikePost(userName, postId, accessToken);
                    currentPost.setIsLike(false);
                    currentPost.setNumOfLikes(currentPost.getNumOfLikes() - 1);
                } else {
                    toeController.likePost(userName, postId, accessToken);
                    currentPost.setIsLike(true);
                    currentPost.setNumOfLikes(currentPost.getNumOfLikes() + 1);
                    // Only hugs are tracked, not un-hugs.
                    mixpanel.track("Hug");
                }
                updatePostActions();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void openLikesUsers() {
        if (currentPost == null) {
            return;
        }
        // With zero hugs a toast replaces an empty list screen.
        if (currentPost.getNumOfLikes() > 0) {
            Intent intent = new Intent(this, ActivityLikesUsersDetails.class);
            intent.putExtra(ActivityLikesUsersDetails.CURRENT_POST_ID, postId);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_useres_like, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ReportPostOK or ReportPostError tells how a flag went.
     */
    private void flagOrUnFlag() {
        if (currentPost == null || currentUser == null || !toeController.isConnectedToInternet(this)) {
            return;
        }
        // The flag flips locally at once, before the server has answered.
        if (currentPost.isFLagged()) {
            toeController.unFlagPost(currentUser.getUserName(), postId, currentUser.getAccessToken());
            currentPost.setIsFLagged(false);
        } else {
            toeController.flagPost(currentUser.getUserName(), postId, currentUser.getAccessToken());
            currentPost.setIsFLagged(true);
        }
        updatePostActions();
    }

    /**
     * A broadcast, or a post opened to show its group, leads to the group's profile; another
     * author's picture to the chat with them or their profile.
     */
    private void openAuthor() {
        if (currentPost == null) {
            return;
        }
        // The group profile reads the network id from the extra key "Current_Network_Id".
        if (currentPost.isBroadcast() || getIntent().getBooleanExtra(OPEN_GROUP_DETAIL, false)) {
            Intent groupProfile = new Intent(this, ActivityCreateGroupProfile.class);
            groupProfile.putExtra("Current_Network_Id", currentPost.getNetWorkId());
            startActivity(groupProfile);
        } else if (!isOwnPost() && toeController.isConnectedToInternet(this)) {
            Utilities.openChatOrUserProfile(this, toeController, layerClient, currentPost.getUserName());
        }
    }

    /**
     * The card's "more" options, as in the post lists: share, and for another author's post
     * report or un-report and block.
     */
    private void showPostOptions() {
        if (currentPost == null) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog_layout);
        // The transparent background and bottom gravity make the dialog sit at the foot of the
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_post_bttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The template gets the author, the post text and the store link built from this
                // app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_post_template, currentPost.getUserName(),
                        currentPost.getDescription(), "https://play.google.com/store/apps/details?id=" + getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getText(R.string.send_to)));
            }
        });
        Button reportButton = (Button) dialog.findViewById(R.id.report_post_bttn);
        // The label follows the current flag, so the same button reports or un-reports.
        reportButton.setText(currentPost.isFLagged() ? R.string.unreport : R.string.report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flagOrUnFlag();
            }
        });
        Button blockButton = (Button) dialog.findViewById(R.id.block_user_bttn);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                blockAuthor();
            }
        });
        // Reporting or blocking oneself is not offered.
        if (isOwnPost()) {
            reportButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * BlockFriendOK closes the screen and asks the list to reload without the author.
     */
    private void blockAuthor() {
        CustomAlertDialog.displayConfirmDialog(R.string.block_friend_dialog_title, R.string.block_friend_dialog_msg, this).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult() && currentUser != null && toeController.isConnectedToInternet(ActivityPostDetails.this)) {
                    // Blocks the post's author, not the user who opened the screen.
                    toeController.blockFriend(currentUser.getUserName(), currentPost.getUserName(), currentUser.getAccessToken());
                }
                return null;
            }
        });
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case ViewPostError:
                        showError(busEvent, R.string.view_post_failed_msg);
                        break;
                    case AddCommentToPostOk:
                        sendCommentBttn.setEnabled(true);
                        addCommentTxt.setText("");
                        hideSoftInput();
                        // Without data the list is not updated, but the count below still goes up
                        // by one.
                        if (busEvent.getData() != null) {
                            commentsAdapter.add((ToePostComment) busEvent.getData());
                            updateCommentsList();
                        }
                        if (currentPost != null) {
                            currentPost.setNumComments(currentPost.getNumComments() + 1);
                            updatePostActions();
                        }
                        break;
                    case AddCommentToPostFailed:
                        sendCommentBttn.setEnabled(true);
                        showError(busEvent, R.string.add_comment_failed_msg);
                        break;
                    case DeleteCommentToPostOk:
                        // An Ok with no pending delete is ignored, and the marker is reset after
                        // use so a repeated event removes nothing.
                        if (commentToDeletePosition >= 0) {
                            commentsAdapter.delete(commentToDeletePosition);
                            commentToDeletePosition = -1;
                            updateCommentsList();
                            currentPost.setNumComments(currentPost.getNumComments() - 1);
                            updatePostActions();
                        }
                        break;
                    case DeleteCommentToPostFailed:
                        // Reset so a later DeleteCommentToPostOk does not remove the wrong row.
                        commentToDeletePosition = -1;
                        showError(busEvent, R.string.delete_comment_failed_msg);
                        break;
                    case LikePostError:
                        showError(busEvent, R.string.like_post_failed_msg);
                        break;
                    case ReportPostOK:
                        Toast.makeText(ActivityPostDetails.this, R.string.post_reported_successfully, Toast.LENGTH_SHORT).show();
                        break;
                    case ReportPostError:
                        showError(busEvent, R.string.post_reported_failed);
                        break;
                    case BlockFriendOK:
                        Toast.makeText(ActivityPostDetails.this, R.string.block_friend_success_msg, Toast.LENGTH_SHORT).show();
                        // Every Layer conversation with the author is deleted for all
                        // participants.
                        for (Conversation conversation : layerClient.getConversationsWithParticipants(currentPost.getUserName())) {
                            conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                        }
                        userBlocked = true;
                        // The result is set before finish, so the caller sees USER_BLOCKED as
                        // true.
                        setPostResult();
                        finish();
                        break;
                    case BlockFriendFailed:
                        Toast.makeText(ActivityPostDetails.this, R.string.block_friend_failed_msg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * The server's own message when it gave one, else the screen's.
     */
    private void showError(ToeEvent busEvent, int messageId) {
        // ToeException messages come from the server and are shown as they are.
        if (busEvent.getException() instanceof ToeException) {
            Toast.makeText(this, busEvent.getException().getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always with extras, which every caller reads without checking.
     */
    private void setPostResult() {
        Intent data = new Intent();
        data.putExtra(CURRENT_POST, currentPost);
        // -1 when the caller gave no position.
        data.putExtra(CURRENT_POST_POSITION, getIntent().getIntExtra(CURRENT_POST_POSITION, -1));
        data.putExtra(USER_BLOCKED, userBlocked);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        setPostResult();
        // indicator is static, so it is reset here to keep later, normal opens from going to the
        // tabs.
        if (indicator.equals("1")) {
            indicator = "0";
            Intent intent = new Intent(this, ActivityUserTabs.class);
            // The tabs open on the news feed.
            intent.putExtra("New_Tab_Position_Info", TabState.NewsFeed);
            startActivity(intent);
        }
        // super runs last, so the result is already set when the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the activity goes away.
        mixpanel.flush();
        super.onDestroy();
    }
}
