/*
 * Robolectric tests that drive the group review screens against the server, using the signUp,
 * logIn, newGroup, joinGroup, waitUntil and await helpers from ToeTestBase. Each test seeds users,
 * groups and reviews straight through ServerApiProvider, then builds the activities, clicks their
 * views and passes results between screens by hand with receiveResult, because Robolectric only
 * records a started activity and never runs it. The assertions check both what the screens show
 * and what the server stored.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityReviewPageTest extends ToeTestBase {

    /**
     * Used outside the UI, to seed reviews before a screen opens and to read back what a screen
     * saved.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aMemberReadsTheReviewsAndWritesOneWithARating() {
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Reviewed"), "reviews", false);
        review(signUp("first"), id, "Helpful people", 5);
        review(signUp("second"), id, "Quiet lately", 3);
        ToeUser me = logIn(signUp("me"));
        joinGroup(id, me);
        ActivityCreateGroupProfile profile = openGroupProfile(id);
        // The rating layout shows once the review summary has arrived, so the count and average
        // below are read after the load.
        waitUntil(() -> profile.findViewById(R.id.rating_layout).getVisibility() == View.VISIBLE);
        assertEquals("(2)", text(profile, R.id.number_of_reviews_txt));
        // The average of the two seeded ratings is (5 + 3) / 2 = 4, compared with a delta of 0.
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0f);

        click(profile.findViewById(R.id.rating_layout));
        // The page is built from the intent the profile recorded, so it gets exactly the extras
        // the profile put in.
        ActivityReviewPage page = Robolectric.buildActivity(ActivityReviewPage.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView reviews = page.findViewById(R.id.reviews_list);
        waitUntil(() -> reviews.getChildCount() == 2);
        // The newest review comes first: "second" was posted after "first", so it is numbered
        // "1.".
        assertRow(reviews.getChildAt(0), "1.", "second", "Quiet lately", 3);
        assertRow(reviews.getChildAt(1), "2.", "first", "Helpful people", 5);

        click(page.findViewById(R.id.fab_add_new_review));
        // Kept so the add screen's result can later be handed back to the page under the same
        // request intent.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ActivityAddReview add = Robolectric.buildActivity(ActivityAddReview.class, started.intent).setup().get();
        ((RatingBar) add.findViewById(R.id.rating_bar_add)).setRating(4);
        ((EditText) add.findViewById(R.id.add_new_review_txt)).setText("Found my people");
        shadowOf(add).clickMenuItem(R.id.action_addNewReview);
        // The add screen finishes only after the server has accepted the review, so waiting for it
        // orders the checks after the save.
        waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.add_review_successfully), ShadowToast.getTextOfLatestToast());

        // Robolectric does not route the result back on its own, so the page gets the add screen's
        // result code and intent here, and that is what triggers its reload.
        shadowOf(page).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The adapter count is polled because the reload is asynchronous; 2 seeded reviews plus
        // the new one make 3.
        waitUntil(() -> reviews.getAdapter().getItemCount() == 3);
        assertRow(reviews.getChildAt(0), "1.", "me", "Found my people", 4);
        // The server returns the newest review first as well, so item 0 must be the one just
        // written, rated 4.
        List<GroupReview> saved = await(server.loadReviewsInBackground(id, me.getUserName(), me.getAccessToken()));
        assertEquals(me.getUserName(), saved.get(0).getUsername());
        assertEquals(4f, saved.get(0).getReviewRating(), 0f);
    }

    /**
     * A page opened for a non-member refuses to open the add screen, and the server refuses a
     * review sent from an add screen opened directly.
     */
    @Test
    public void onlyMembersMayReviewAndARefusedReviewIsReported() {
        ToeUser owner = signUp("owner");
        String name = unique("Strict");
        String id = newGroup(owner, name, "strict", false);
        ToeUser me = logIn(signUp("me"));
        Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityReviewPage.class);
        pageIntent.putExtra(ActivityReviewPage.CURRENT_NETWORK_ID, id);
        // IS_JOINED_GROUP is set to false here, so the page is told the user is not a member
        // whatever the server holds.
        pageIntent.putExtra(ActivityReviewPage.IS_JOINED_GROUP, false);
        ActivityReviewPage page = Robolectric.buildActivity(ActivityReviewPage.class, pageIntent).setup().get();
        // The empty view showing means the load finished with no reviews.
        waitUntil(() -> page.findViewById(R.id.empty_reviews_view).getVisibility() == View.VISIBLE);
        click(page.findViewById(R.id.fab_add_new_review));
        assertEquals(page.getString(R.string.addReview_failed_dialog_title) + ": " + page.getString(R.string.openReview_failed_msg), shownDialogText());
        // Null means the refusal started no activity for a result.
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        // The add screen is built without the page so that the server's own membership check is
        // reached.
        Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddReview.class);
        addIntent.putExtra(ActivityAddReview.NETWORK_ID, id);
        ActivityAddReview add = Robolectric.buildActivity(ActivityAddReview.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.add_new_review_txt)).setText("Sneaky review");
        shadowOf(add).clickMenuItem(R.id.action_addNewReview);
        // The server's refusal ends with the group name followed by " to review it.", so the
        // dialog text is polled until that message arrives.
        waitUntil(() -> shownDialogText() != null && shownDialogText().endsWith(name + " to review it."));
        assertFalse(add.isFinishing());
        // The screen stays open and nothing was stored.
        assertEquals(0, await(server.loadReviewsInBackground(id, me.getUserName(), me.getAccessToken())).size());
    }

    /**
     * Dragging from y 900 up to y 100 on the empty list asks for more reviews. The spinner shows
     * at once and hides again after settle, once the next page also comes back empty.
     */
    @Test
    public void aScrollOnAPageWithoutReviewsHidesItsSpinnerAgain() {
        String id = newGroup(signUp("owner"), unique("Unreviewed"), "quiet", false);
        logIn(signUp("me"));
        Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityReviewPage.class);
        pageIntent.putExtra(ActivityReviewPage.CURRENT_NETWORK_ID, id);
        ActivityReviewPage page = Robolectric.buildActivity(ActivityReviewPage.class, pageIntent).setup().get();
        waitUntil(() -> page.findViewById(R.id.empty_reviews_view).getVisibility() == View.VISIBLE);

        drag(page.findViewById(R.id.reviews_list), 500, 900, 500, 100);
        View spinner = page.findViewById(R.id.load_more_reviews_progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        settle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_reviews_view).getVisibility());
    }

    /**
     * Joins the author to the group first, since a non-member's review is refused, then posts the
     * review through the server directly.
     */
    private void review(ToeUser author, String networkId, String text, float rating) {
        joinGroup(networkId, author);
        GroupReview review = new GroupReview();
        review.setNetworkId(networkId);
        review.setUsername(author.getUserName());
        review.setReviewContent(text);
        review.setReviewRating(rating);
        await(server.addNewReviewInBackground(review, author.getAccessToken()));
    }

    /**
     * Checks one row: its number, its text and its rating exactly, and its username by prefix
     * only, because the caller passes the name it gave to signUp.
     */
    private static void assertRow(View row, String number, String author, String text, float rating) {
        assertEquals(number, ((TextView) row.findViewById(R.id.review_no)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.review_username)).getText().toString().startsWith(author));
        assertEquals(text, ((TextView) row.findViewById(R.id.review_content)).getText().toString());
        assertEquals(rating, ((RatingBar) row.findViewById(R.id.review_rating_bar)).getRating(), 0f);
    }
}
