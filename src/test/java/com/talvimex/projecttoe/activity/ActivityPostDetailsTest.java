/*
 * Tests the post details screen. It covers adding comments, deleting one's own comment by long
 * press and confirmation, passing the new comment count back to the feed row, ignoring a blank
 * comment, offering no delete on someone else's comment, and commenting on a post deleted in the
 * meantime. Each test first calls postWithComment, which fills the alice, bob and post fields.
 * commentsOnServer reads the stored comments through the same ServerApiProvider.
 */
package com.talvimex.projecttoe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityPostDetailsTest extends ToeTestBase {

    /**
     * Used directly for setup and server-side checks, outside the screens under test.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
    /**
     * These three fields are set by postWithComment and stay null until it runs.
     */
    private ToeUser alice;
    private ToeUser bob;
    private ToePost post;

    @Test
    public void aCommentIsAddedAndOwnOneDeletedAndTheFeedRowFollows() {
        postWithComment();
        ActivityUserTabs tabs = openTabs(bob);
        RecyclerView feed = tabs.findViewById(R.id.posts_list);
        waitUntil(() -> feed.getChildCount() > 0);
        // The feed opens the details screen for result, so the request intent is kept and the
        // details screen's result is later delivered against it.
        feed.getChildAt(0).findViewById(R.id.post_card_view).performClick();
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        ActivityPostDetails details = Robolectric.buildActivity(ActivityPostDetails.class, request).setup().get();
        ListView comments = details.findViewById(R.id.post_comments_list);
        // The single comment is alice's "fine here" from setup.
        waitUntil(() -> comments.getAdapter().getCount() == 1);

        comment(details, "me too");
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        // The count label follows each comment: 1 from setup plus "me too" gives "2".
        assertEquals("2", text(details, R.id.post_commentsNum));
        comment(details, "and again");
        waitUntil(() -> comments.getAdapter().getCount() == 3);

        // Position 2 is bob's last comment, "and again". Confirming with the positive button
        // deletes it, leaving "me too" at position 1 after alice's comment and 2 comments on the
        // server.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals("me too", ((ToePostComment) comments.getAdapter().getItem(1)).getComment());
        assertEquals(2, commentsOnServer().size());

        // Going back sets the result that the tabs screen receives. The feed row's count label
        // must then read "2".
        details.onBackPressed();
        shadowOf(tabs).receiveResult(request, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> "2".equals(((TextView) feed.getChildAt(0).findViewById(R.id.post_commentsNum)).getText().toString()));
    }

    @Test
    public void anEmptyCommentIsNotSentAndOthersCommentsOfferNoDelete() {
        postWithComment();
        ActivityPostDetails details = openDetails(bob);
        ListView comments = details.findViewById(R.id.post_comments_list);
        waitUntil(() -> comments.getAdapter().getCount() == 1);

        // A whitespace-only comment sends nothing. The send button stays enabled and the server
        // still holds one comment.
        comment(details, "   ");
        assertTrue(details.findViewById(R.id.send_comment_bttn).isEnabled());
        // Position 0 is alice's comment while bob is logged in, so a long press must open no
        // dialog.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, commentsOnServer().size());
    }

    @Test
    public void commentingOnAPostDeletedMeanwhileShowsTheServersMessage() {
        postWithComment();
        ActivityPostDetails details = openDetails(bob);
        // The post is deleted on the server after the screen has opened, so the screen still shows
        // it.
        await(server.deletePostInBackground(alice.getUserName(), post.getPostId(), alice.getAccessToken()));

        comment(details, "hello?");
        // The server's refusal appears as a toast. The send button stays enabled and the typed
        // text is kept.
        waitUntil(() -> "This post was deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.findViewById(R.id.send_comment_bttn).isEnabled());
        assertEquals("hello?", ((EditText) details.findViewById(R.id.add_comment_txt)).getText().toString());
    }

    /**
     * Alice's post in a group she shares with Bob, with one comment of hers.
     */
    private void postWithComment() {
        alice = signUp("alice");
        bob = signUp("bob");
        // Bob joins alice's new group, and bob is then replaced by what signIn returns. The post
        // is read back from the server to learn its id, taking the first result of
        // loadPostsInBackground with the other arguments as written.
        String calm = newGroup(alice, unique("calm"), "calm", false);
        joinGroup(calm, bob);
        bob = signIn(bob);
        writePost(alice, calm, "how is everyone?");
        post = await(server.loadPostsInBackground(calm, "10", "-1", null, alice.getUserName(), alice.getAccessToken(), "0")).get(0);
        await(server.addCommentToPostInBackground(alice.getUserName(), post.getPostId(), "fine here", alice.getAccessToken()));
    }

    /**
     * The screen as the feed opens it.
     */
    private ActivityPostDetails openDetails(ToeUser user) {
        logIn(user);
        // These extras match the keys the screen is given here: the post itself, position 0 and
        // its id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPostDetails.class)
                .putExtra("current_post", post).putExtra("current_post_position", 0).putExtra("post_id", post.getPostId());
        return Robolectric.buildActivity(ActivityPostDetails.class, intent).setup().get();
    }

    private static void comment(ActivityPostDetails details, String text) {
        ((EditText) details.findViewById(R.id.add_comment_txt)).setText(text);
        details.findViewById(R.id.send_comment_bttn).performClick();
    }

    private List<ToePostComment> commentsOnServer() {
        // Reads the post's comments on the server as alice, blocking through await.
        return await(server.getPostCommentsInBackground(alice.getUserName(), post.getPostId(), alice.getAccessToken()));
    }
}
