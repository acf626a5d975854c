/*
 * Robolectric tests of the news-feed tab, run against the server through ToeTestBase helpers and a
 * direct ServerApiProvider. The first test fills Bob's feed with Alice's posts and checks three
 * things: the first page, the older page loaded on scroll, and a newer post fetched by a pull. The
 * second test shares posts from the feed's add button, with and without a picture, and then reads
 * them back from the server as each group member. The third test checks that an empty post, or a
 * post from a user in no group, is refused and the add-post screen stays open. openAddPost only
 * peeks at the activity the add button started, so sharePost can then take that same request and
 * pass its result back to the tabs.
 */
package com.talvimex.projecttoe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityAddPost;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentTabNewsFeedTest extends ToeTestBase {

    /**
     * Reads posts straight from the server, so the feed's contents can be checked apart from what
     * the list shows.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void showsThePostsOfTheUsersGroupsAndLoadsNewerAndOlderOnes() throws Exception {
        ToeUser alice = signUp("alice");
        ToeUser bob = signUp("bob");
        String calm = newGroup(alice, unique("calm"), "calm", false);
        String hope = newGroup(alice, unique("hope"), "hope", false);
        joinGroup(calm, bob);
        // Alice is signed in again after both groups exist, before getSupportGroupsIds is read, so
        // the ids passed to writePost include the groups made above.
        alice = signIn(alice);
        // Thirteen posts overfill the 10-row first page by three, which the older page must bring
        // in on scroll.
        for (int i = 1; i <= 13; i++) {
            writePost(alice, alice.getSupportGroupsIds(), "post " + i);
        }
        // This post goes only to the hope group, which Bob never joins, so it must not show at the
        // top of his feed.
        writePost(alice, hope, "only in hope");

        ActivityUserTabs tabs = openTabs(signIn(bob));
        RecyclerView feed = tabs.findViewById(R.id.posts_list);
        waitUntil(() -> feed.getAdapter().getItemCount() > 0);
        // The first page holds 10 rows, newest first, so post 13 sits at position 0 rather than
        // the later "only in hope" post.
        assertEquals(10, feed.getAdapter().getItemCount());
        assertEquals("post 13", postText(feed, 0));

        // Scrolling to the last row of the first page starts the load of older posts; the looper
        // is run for two seconds so the smooth scroll can play out.
        feed.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> feed.getAdapter().getItemCount() >= 13);
        assertEquals("post 1", postText(feed, 12));
        View spinner = tabs.findViewById(R.id.load_more_posts_progressBar);
        // A second scroll to the end finds nothing older, and the load-more spinner must hide
        // again rather than stay on.
        feed.smoothScrollToPosition(feed.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> spinner.getVisibility() == View.GONE);

        // A post written after the feed has loaded must not appear until a refresh, so row 0 is
        // still post 13.
        writePost(alice, alice.getSupportGroupsIds(), "newest");
        assertEquals("post 13", postText(feed, 0));
        pullToRefresh(tabs.findViewById(R.id.swipeRefreshLayout));
        waitUntil(() -> "newest".equals(postText(feed, 0)));
        // The refresh puts the newer post in front, and the former top row moves down to position
        // 1.
        assertEquals("post 13", postText(feed, 1));
    }

    @Test
    public void aPostWrittenFromTheFeedAppearsThereAndInEachOfTheUsersGroups() throws Exception {
        // Alice owns both groups; Bob joins one and Carol the other, so a post shared from Alice's
        // feed must reach both members.
        ToeUser alice = signUp("alice");
        ToeUser bob = signUp("bob");
        ToeUser carol = signUp("carol");
        joinGroup(newGroup(alice, unique("calm"), "calm", false), bob);
        joinGroup(newGroup(alice, unique("hope"), "hope", false), carol);
        ActivityUserTabs tabs = openTabs(signIn(alice));
        RecyclerView feed = tabs.findViewById(R.id.posts_list);

        sharePost(tabs, "hello groups", null);
        waitUntil(() -> "hello groups".equals(postText(feed, 0)));
        // With no picture attached, the row's picture area is GONE.
        assertEquals(View.GONE, feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_pic_layout).getVisibility());

        sharePost(tabs, "with a picture", pictureFile());
        waitUntil(() -> "with a picture".equals(postText(feed, 0)));
        View row = feed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_pic_layout).getVisibility());
        // Positive heights show that the row's layout made room for the picture and for the
        // comment-count line below it.
        assertTrue(row.findViewById(R.id.postPic).getHeight() > 0);
        assertTrue(row.findViewById(R.id.post_commentsNum_layout).getHeight() > 0);

        // Each member reads the server with their own group ids, so each read covers only the
        // groups that member belongs to.
        for (ToeUser member : new ToeUser[]{signIn(bob), signIn(carol)}) {
            List<ToePost> posts = await(server.loadPostsInBackground(member.getSupportGroupsIds(), "10", "-1", null,
                    member.getUserName(), member.getAccessToken(), "1"));
            // Newest first: the picture post, written second, comes before the text-only post.
            assertEquals("with a picture", posts.get(0).getDescription());
            assertNotNull(posts.get(0).getImage());
            assertEquals("hello groups", posts.get(1).getDescription());
        }
    }

    @Test
    public void anEmptyPostOrOneFromAUserInNoGroupIsNotShared() {
        // A newly signed-up user belongs to no group, which sets up the server's refusal below.
        ActivityUserTabs tabs = openTabs(signUp("loner"));
        ActivityAddPost add = openAddPost(tabs);
        EditText text = add.findViewById(R.id.new_post_txt);

        // With no text and no photo, the add-post screen sets an error on the field and does not
        // finish.
        shadowOf(add).clickMenuItem(R.id.action_addNewPost);
        assertEquals("Write something or add a photo", text.getError().toString());
        assertFalse(add.isFinishing());

        text.setText("anyone there?");
        shadowOf(add).clickMenuItem(R.id.action_addNewPost);
        // The dialog shows the server's reason after the dialog title string and a colon.
        String refused = add.getString(R.string.add_post_failed_dialog_title) + ": Join a support group to post.";
        waitUntil(() -> refused.equals(shownDialogText()));
        assertFalse(add.isFinishing());
        // After the refusal the typed text is kept, so the user can retry without typing it again.
        assertEquals("anyone there?", text.getText().toString());
    }

    /**
     * Clicks the feed's add button and builds ActivityAddPost from the intent it started.
     */
    private static ActivityAddPost openAddPost(ActivityUserTabs tabs) {
        tabs.findViewById(R.id.fab_add_new_post).performClick();
        // This only peeks, so the started request stays queued and sharePost can take that same
        // entry as the request to answer.
        Intent intent = shadowOf(tabs).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityAddPost.class, intent).setup().get();
    }

    /**
     * Writes the post from the feed's button, with the picture when one is given, and hands the
     * result back to the tabs as the system would.
     */
    private static void sharePost(ActivityUserTabs tabs, String text, Uri picture) {
        ActivityAddPost add = openAddPost(tabs);
        // Takes the queued entry that openAddPost peeked at, so the add screen's result can be
        // returned to the tabs under that request.
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        ((EditText) add.findViewById(R.id.new_post_txt)).setText(text);
        if (picture != null) {
            // The image button starts a picker for result. The test answers it with RESULT_OK and
            // the picture's Uri as the data, as a picker would.
            add.findViewById(R.id.add_post_image_bttn).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        }
        shadowOf(add).clickMenuItem(R.id.action_addNewPost);
        // The screen finishes only once the post has been accepted, so waiting here covers the
        // server round trip.
        waitUntil(add::isFinishing);
        // Robolectric does not pass one activity's result to another, so the add screen's result
        // code and intent are handed to the tabs here.
        shadowOf(tabs).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /**
     * The text of the feed's row at the position, scrolled into view.
     */
    private static String postText(RecyclerView feed, int position) {
        // A row has no view holder until it is laid out, so the list is scrolled to it and the
        // looper is run for 100 ms first.
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(position);
        // Returns null while the row is still unbound, so a waitUntil comparing with equals keeps
        // retrying instead of failing.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.post_comment)).getText().toString();
    }

    /**
     * Drags the list down past the spinner's trigger. Robolectric draws no frames, so the
     * spinner's move into place, whose end starts the refresh, is ended here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 100, 100, 100, 900);
        // The listener is read from a private field of the support SwipeRefreshLayout, so a change
        // of that field's name there ends this helper with NoSuchFieldException.
        Field spinnerListener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerListener.setAccessible(true);
        ((Animation.AnimationListener) spinnerListener.get(layout)).onAnimationEnd(null);
    }
}
