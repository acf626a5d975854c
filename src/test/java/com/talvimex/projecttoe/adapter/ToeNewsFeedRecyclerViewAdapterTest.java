/*
 * Drives the news feed list of the tabs screen against the test server, finding each row by its
 * post text. Tests first set up users, groups, posts or adverts on the server and open the feed as
 * one member. They then act on a row and check its views, toasts, dialogs or started activities,
 * and finally the server's copy of the feed through postOf. Covered are hugs, flagging and
 * reporting, sharing, blocking an author, swipe deletion with undo, deletion by a moderator and a
 * group owner, boost cards, advert cards and the author picture.
 */
package com.talvimex.projecttoe.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.activity.ActivityLikesUsersDetails;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToeNewsFeedRecyclerViewAdapterTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void huggingAndUnHuggingIsSavedAndCountedAndOpensWhoHugged() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(alice, bob.getSupportGroupsIds(), "hug me");
        RecyclerView feed = openFeed(bob);

        // With no hugs, the count label only shows a toast; hugging then turns the count to 1 and
        // the label to the singular "hug".
        row(feed, "hug me").findViewById(R.id.post_likesNum_lbl).performClick();
        assertEquals("No hugs yet", ShadowToast.getTextOfLatestToast());
        row(feed, "hug me").findViewById(R.id.post_hug_img).performClick();
        waitUntil(() -> "1".equals(text(row(feed, "hug me"), R.id.post_likesNum)));
        assertEquals("hug", text(row(feed, "hug me"), R.id.post_likesNum_lbl));
        assertEquals(1, postOf(alice, "hug me").getNumOfLikes());

        // The count opens the list of who hugged, keyed by the post's id as the server holds it.
        row(feed, "hug me").findViewById(R.id.post_likesNum).performClick();
        Intent likers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLikesUsersDetails.class.getName(), likers.getComponent().getClassName());
        assertEquals(postOf(alice, "hug me").getPostId(), likers.getStringExtra("Current_Post_Id"));

        // A second tap takes the hug back; the server's count is awaited as well, since it may lag
        // behind the row.
        row(feed, "hug me").findViewById(R.id.post_hug_img).performClick();
        waitUntil(() -> "0".equals(text(row(feed, "hug me"), R.id.post_likesNum)));
        waitUntil(() -> postOf(alice, "hug me").getNumOfLikes() == 0);
    }

    @Test
    public void huggingAPostDeletedMeanwhileRemovesItsRowAndSaysSo() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(alice, bob.getSupportGroupsIds(), "kept");
        writePost(alice, bob.getSupportGroupsIds(), "soon gone");
        RecyclerView feed = openFeed(bob);
        // The post is deleted after the feed loaded, so its row is still on screen when it is
        // hugged.
        await(server.deletePostInBackground(alice.getUserName(), postOf(alice, "soon gone").getPostId(), alice.getAccessToken()));

        row(feed, "soon gone").findViewById(R.id.post_hug_img).performClick();
        waitUntil(() -> "This post has been deleted".equals(ShadowToast.getTextOfLatestToast()));
        // With the deleted row removed, the other post is at position 0.
        assertEquals("kept", text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.post_comment));
    }

    @Test
    public void flagIconAndReportButtonFlagThePostAndShareSendsIt() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(alice, bob.getSupportGroupsIds(), "flag me");
        writePost(bob, bob.getSupportGroupsIds(), "my own");
        RecyclerView feed = openFeed(bob);

        ImageView flag = row(feed, "flag me").findViewById(R.id.post_flag_img);
        flag.performClick();
        // Both the icon's drawable and the server's flag change; the server is asked as bob, who
        // flagged it.
        waitUntil(() -> "Post reported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.flagged, shadowOf(((ImageView) row(feed, "flag me").findViewById(R.id.post_flag_img))
                .getDrawable()).getCreatedFromResId());
        assertTrue(postOf(bob, "flag me").isFLagged());

        Dialog more = openMore(feed, "flag me");
        Button report = more.findViewById(R.id.report_post_bttn);
        // The post is already flagged, so the more dialog's button offers "Unreport", and tapping
        // it turns the flag off again.
        assertEquals("Unreport", report.getText().toString());
        report.performClick();
        waitUntil(() -> "Report".equals(report.getText().toString()));
        waitUntil(() -> !postOf(bob, "flag me").isFLagged());

        more.findViewById(R.id.share_post_bttn).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share action starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying
        // the text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(alice.getUserName() + " posted \"flag me\""));
        // The dialog is dismissed before another opens for bob's own post, where the report and
        // block buttons are hidden.
        more.dismiss();

        more = openMore(feed, "my own");
        assertEquals(View.GONE, more.findViewById(R.id.report_post_bttn).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.block_user_bttn).getVisibility());
    }

    @Test
    public void reportingAPostDeletedMeanwhileShowsTheServersMessageAndKeepsTheButton() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(alice, bob.getSupportGroupsIds(), "soon gone");
        RecyclerView feed = openFeed(bob);
        await(server.deletePostInBackground(alice.getUserName(), postOf(alice, "soon gone").getPostId(), alice.getAccessToken()));

        Button report = openMore(feed, "soon gone").findViewById(R.id.report_post_bttn);
        report.performClick();
        // The server's message differs from the hug path's toast, and the button keeps "Report"
        // because nothing was flagged.
        waitUntil(() -> "This post was deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Report", report.getText().toString());
    }

    @Test
    public void blockingTheAuthorTakesTheirPostsOutOfTheFeed() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(bob, bob.getSupportGroupsIds(), "bob's");
        writePost(alice, bob.getSupportGroupsIds(), "alice's");
        RecyclerView feed = openFeed(bob);

        openMore(feed, "alice's").findViewById(R.id.block_user_bttn).performClick();
        // The block is confirmed first; afterwards bob's own post moves to position 0, and the
        // server feed holds none of alice's posts.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "bob's".equals(text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.post_comment)));
        for (ToePost post : feedOf(bob)) {
            assertFalse(post.getUserName().equals(alice.getUserName()));
        }
    }

    @Test
    public void swipingOwnPostDeletesItUnlessUndoneAndOthersPostsDoNotSwipe() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        writePost(alice, bob.getSupportGroupsIds(), "alice's");
        writePost(bob, bob.getSupportGroupsIds(), "mine");
        RecyclerView feed = openFeed(bob);

        // Alice's post does not take the swipe, while bob's own post does.
        assertFalse(swipeRight(feed, "alice's"));
        assertTrue(swipeRight(feed, "mine"));
        row(feed, "mine").findViewById(R.id.undo_layout).performClick();
        // Idling the main looper runs the undo before swiped is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(holder(feed, "mine").swiped);

        assertTrue(swipeRight(feed, "mine"));
        // Clearing the started activities makes the null check below about this click alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Tapping another row while a swipe is pending commits the deletion instead of opening
        // that row, so no activity starts.
        row(feed, "alice's").findViewById(R.id.post_card_view).performClick();
        waitUntil(() -> "Post deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "alice's".equals(text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.post_comment)));
        assertNull(postOf(bob, "mine"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGroupAdminOnTheWallAndAModeratorInTheFeedDeleteOthersPosts() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        String calm = bob.getSupportGroupsIds();
        ToeUser carol = signUp("carol");
        joinGroup(calm, carol);
        writePost(bob, calm, "on the wall");
        writePost(bob, calm, "in the feed");
        writePost(bob, calm, "stays");

        // Carol is a plain member, made moderator on the server and signed in again so the app
        // knows it; that lets her swipe bob's post away in the feed.
        ToeServer.setModerator(carol.getUserName(), true);
        RecyclerView feed = openFeed(signIn(carol));
        assertTrue(swipeRight(feed, "in the feed"));
        row(feed, "stays").findViewById(R.id.post_card_view).performClick();
        waitUntil(() -> postOf(alice, "in the feed") == null);

        // Alice made the group through member, so on its wall she deletes as its owner;
        // groups.get(0) is taken as that group.
        logIn(signIn(alice));
        List<Network> groups = await(server.getSupportNetworksInBackground(alice.getUserName(), alice.getAccessToken()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupWall.class)
                .putExtra(ActivityGroupWall.SELECTED_NETWORK, groups.get(0));
        ActivityGroupWall wall = Robolectric.buildActivity(ActivityGroupWall.class, intent).setup().get();
        // list finds the first RecyclerView in the wall's window rather than looking it up by id.
        RecyclerView posts = list(wall.getWindow().getDecorView());
        waitUntil(() -> posts.getChildCount() > 0);
        assertTrue(swipeRight(posts, "on the wall"));
        row(posts, "stays").findViewById(R.id.post_card_view).performClick();
        waitUntil(() -> postOf(alice, "on the wall") == null);
    }

    @Test
    public void aBoostCardJoinsTheGroupAndOpensItsProfile() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        String boosted = boostedGroupOf(alice);
        RecyclerView feed = openFeed(bob);

        View card = boostCard(feed);
        // Tapping the card opens the group's profile with its id. The join button then adds the
        // group to bob's groups on the server, and the card collapses to zero height.
        card.findViewById(R.id.post_card_view).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCreateGroupProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(boosted, profile.getStringExtra("Current_Network_Id"));

        card.findViewById(R.id.boost_join_button).performClick();
        waitUntil(() -> "You joined the group".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(signIn(bob).getSupportGroupsIds().contains(boosted));
        waitUntil(() -> boostCard(feed).getHeight() == 0);
    }

    @Test
    public void joiningABoostedGroupDeletedMeanwhileShowsTheServersMessage() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        String boosted = boostedGroupOf(alice);
        RecyclerView feed = openFeed(bob);
        View card = boostCard(feed);
        // The group is deleted after the card was shown, so the join reaches the server and its
        // error message comes back as the toast.
        await(server.deleteNetworkInBackGround(alice.getUserName(), alice.getAccessToken(), boosted));

        card.findViewById(R.id.boost_join_button).performClick();
        waitUntil(() -> "This group no longer exists.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void therapyAndAdvisorCardsOpenTheirDialogs() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        // Two advert cards are placed in bob's group; the therapist card opens a dialog whose try
        // button starts an ACTION_VIEW intent.
        ToeServer.advertise(bob.getSupportGroupsIds(), 1, "Want to talk to a licensed therapist? Tap to learn more!");
        ToeServer.advertise(bob.getSupportGroupsIds(), 3, "Talk to an advisor");
        RecyclerView feed = openFeed(bob);

        row(feed, "Want to talk to a licensed therapist? Tap to learn more!").findViewById(R.id.post_card_view).performClick();
        Dialog therapy = ShadowDialog.getLatestDialog();
        assertEquals("Why online therapy?", ((TextView) therapy.findViewById(R.id.why_online_therapy_tv)).getText().toString());
        therapy.findViewById(R.id.therapy_try_it_btn).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // This card is found by the text the feed shows for it, which differs from the text passed
        // to advertise above.
        row(feed, "Want to talk to a relationship advisor? Tap to learn more!").findViewById(R.id.post_card_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.advisor_try_it_btn) != null);
    }

    @Test
    public void theAuthorsPictureOpensTheChatWithAFriendAndOthersProfiles() {
        ToeUser alice = signUp("alice");
        ToeUser bob = member(alice, "calm");
        ToeUser carol = signUp("carol");
        joinGroup(bob.getSupportGroupsIds(), carol);
        makeFriends(alice, bob);
        writePost(alice, bob.getSupportGroupsIds(), "from a friend");
        writePost(carol, bob.getSupportGroupsIds(), "from carol");
        writePost(bob, bob.getSupportGroupsIds(), "mine");
        RecyclerView feed = openFeed(bob);

        // Bob's own picture starts nothing. Carol, who is not his friend, opens her profile.
        // Alice, made his friend, opens a chat with her as the first participant.
        row(feed, "mine").findViewById(R.id.post_profilePic).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(feed, "from carol").findViewById(R.id.post_profilePic).performClick();
        Intent profile = nextStarted();
        assertEquals(ActivityViewFriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(carol.getUserName(), profile.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
        row(feed, "from a friend").findViewById(R.id.post_profilePic).performClick();
        Intent chat = nextStarted();
        assertEquals(ActivityMessages.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice.getUserName(), chat.getStringArrayExtra("participantsPicker-ids")[0]);
    }

    /**
     * A new user in a new group of the owner's, signed in again so the app knows the group.
     */
    private ToeUser member(ToeUser owner, String group) {
        ToeUser user = signUp("member");
        joinGroup(newGroup(owner, unique(group), group, false), user);
        return signIn(user);
    }

    /**
     * A new group of the owner's, boosted for a week.
     */
    private String boostedGroupOf(ToeUser owner) {
        String boosted = newGroup(owner, unique("boosted"), "boosted", false);
        await(server.boostNetworkInBackground(boosted, "7_days", 1.99f, "google", owner.getUserName(), owner.getAccessToken(), "token"));
        return boosted;
    }

    private static RecyclerView openFeed(ToeUser user) {
        RecyclerView feed = openTabs(user).findViewById(R.id.posts_list);
        // Callers read rows only after at least one child has been laid out.
        waitUntil(() -> feed.getChildCount() > 0);
        return feed;
    }

    private List<ToePost> feedOf(ToeUser user) {
        // Signs in again so the group ids and token are current, which matters after joins, blocks
        // or role changes during a test.
        ToeUser current = signIn(user);
        return await(server.loadPostsInBackground(current.getSupportGroupsIds(), "10", "-1", null,
                current.getUserName(), current.getAccessToken(), "1"));
    }

    /**
     * The post as the user's feed on the server holds it; null once it is gone.
     */
    private ToePost postOf(ToeUser user, String description) {
        // Returns the first post with that text, so duplicate descriptions would resolve to the
        // earliest in the server's order.
        for (ToePost post : feedOf(user)) {
            if (description.equals(post.getDescription())) {
                return post;
            }
        }
        return null;
    }

    /**
     * The row showing the post, scrolled into view.
     */
    private static ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder holder(RecyclerView feed, String description) {
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the looper idled before reading, because
            // findViewHolderForAdapterPosition returns null for rows not laid out; a post at
            // position 2 is reached after checking 0 and 1.
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
            if (description.equals(text(row.itemView, R.id.post_comment))) {
                return (ToeNewsFeedRecyclerViewAdapter.ToePostViewHolder) row;
            }
        }
        // No row matching after every position fails the test, naming the text sought.
        throw new AssertionError("no row shows " + description);
    }

    private static View row(RecyclerView feed, String description) {
        return holder(feed, description).itemView;
    }

    private static View boostCard(RecyclerView feed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The boost card is expected as the first child once the list settles.
        return feed.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog openMore(RecyclerView feed, String description) {
        // The share area opens the more dialog, which is read back as the latest dialog shown.
        row(feed, description).findViewById(R.id.share_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drags the row to the right and lets it go; tells whether the row took the swipe.
     */
    private static boolean swipeRight(RecyclerView list, String description) {
        View row = row(list, description);
        // Drags along the row's middle: a row with top 200 and height 120 is dragged at y 260,
        // from x 10 to x 310.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 10, y, 310, y);
        // One second of looper time lets the swipe finish before the holder is looked up again,
        // since the row may have been rebound meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return holder(list, description).swiped;
    }

    private static RecyclerView list(View view) {
        // Depth-first: the view itself, then each child in order, returning the first RecyclerView
        // found or null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
