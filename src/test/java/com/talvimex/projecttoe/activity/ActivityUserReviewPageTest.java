/*
 * Tests a user's review wall. Reading, writing, swiping a post away and undoing it are driven
 * through the screens, while the server is seeded and checked through ServerApiProvider. The add
 * form's result is handed back to the wall with receiveResult. Rows are read by their review text,
 * and swipes are real finger drags followed by two seconds of idling so the animations finish.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityUserReviewPageTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aWallIsReadAndWrittenOn() {
        ToeUser me = logIn(signUp("thankful"));
        ToeUser owner = signUp("thanked");
        review(signUp("firstfan"), owner, "Kind words");
        ActivityUserReviewPage wall = open(owner, 0);
        RecyclerView list = (RecyclerView) wall.findViewById(R.id.reviews_list);
        // The wall loads asynchronously; it holds only the one seeded review.
        waitUntil(() -> contents(list).equals(Arrays.asList("Kind words")));

        click(wall.findViewById(R.id.fab_add_new_review));
        Intent add = shadowOf(wall).getNextStartedActivityForResult().intent;
        ActivityAddUserReview form = Robolectric.buildActivity(ActivityAddUserReview.class, add).setup().get();
        EditText text = (EditText) form.findViewById(R.id.add_new_review_txt);
        // The input hint names the wall's owner.
        assertEquals(String.format(form.getString(R.string.add_user_grateful_hint), owner.getUserName()), text.getHint().toString());
        text.setText("Thank you for listening");
        ((RatingBar) form.findViewById(R.id.rating_bar_add)).setRating(4);
        shadowOf(form).clickMenuItem(R.id.action_addNewReview);
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.add_review_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(wall).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // After the result the wall reloads with the new post at the top.
        waitUntil(() -> contents(list).size() == 2);
        assertEquals("Thank you for listening", contents(list).get(0));
        UserReview mine = await(server.loadUserReviewsInBackground(owner.getUserName(), me.getUserName(), me.getAccessToken())).get(0);
        assertEquals(me.getUserName(), mine.getUsername());
        assertEquals(4f, mine.getReviewRating(), 0);
    }

    @Test
    public void aPostOnMyWallIsDeletedUnlessUndone() {
        ToeUser me = logIn(signUp("wallowner"));
        review(signUp("keptfan"), me, "Kept");
        review(signUp("gonefan"), me, "Gone");
        ActivityUserReviewPage wall = open(me, 1);
        RecyclerView list = (RecyclerView) wall.findViewById(R.id.reviews_list);
        waitUntil(() -> contents(list).size() == 2);

        swipeRight(list, 0);
        click(list.getChildAt(0).findViewById(R.id.undo_layout));
        // Clicking another row after the undo deletes nothing, so the server still holds both
        // posts.
        click(list.getChildAt(1).findViewById(R.id.item_user_review_layout));
        assertEquals(2, reviews(me).size());

        swipeRight(list, 0);
        // Without an undo, clicking another row commits the pending delete.
        click(list.getChildAt(1).findViewById(R.id.item_user_review_layout));
        waitForToast(R.string.delete_user_review_success);
        // The deleted post leaves the list, leaving only "Kept".
        waitUntil(() -> contents(list).size() == 1);
        assertEquals("Kept", contents(list).get(0));
        assertEquals(1, reviews(me).size());
    }

    /**
     * Posts a five-star review on the owner's wall directly through the server.
     */
    private void review(ToeUser author, ToeUser owner, String text) {
        UserReview review = new UserReview();
        review.setUsername(author.getUserName());
        review.setFriendUsername(owner.getUserName());
        review.setReviewContent(text);
        review.setReviewRating(5);
        await(server.addNewUserReviewInBackground(review, author.getAccessToken()));
    }

    /**
     * Reads the wall as its owner, using the owner's own token.
     */
    private List<UserReview> reviews(ToeUser owner) {
        return await(server.loadUserReviewsInBackground(owner.getUserName(), owner.getUserName(), owner.getAccessToken()));
    }

    /**
     * Opens the wall named by "profile_username", passing the given "action_swipe" value.
     */
    private static ActivityUserReviewPage open(ToeUser owner, int swipe) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserReviewPage.class);
        intent.putExtra("profile_username", owner.getUserName());
        intent.putExtra("action_swipe", swipe);
        return Robolectric.buildActivity(ActivityUserReviewPage.class, intent).setup().get();
    }

    private static List<String> contents(RecyclerView list) {
        return rowTexts(list, R.id.review_content);
    }

    /**
     * Drags the row to the right edge with the finger, as a user swipes it away.
     */
    private static void swipeRight(RecyclerView list, int position) {
        contents(list);
        View row = list.getChildAt(position);
        // The drag runs through the vertical centre of the row, from x 10 to x 1060.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 10, y, 1060, y);
        // Two seconds of idling let the swipe animation and its row update finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
