/*
 * Robolectric tests of the review form, run against the test server set up by ToeTestBase. One
 * test has a user post on their own wall after first tripping the over-length error. The other
 * bans the writer after the form has opened, so the server refuses the post. Each test opens the
 * form for a wall owner, fills the text field and clicks the add menu item. It then checks the
 * result either by reading the reviews back through the API or in the shown dialog.
 */
package com.talvimex.projecttoe.activity;

import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ActivityAddUserReviewTest extends ToeTestBase {

    /**
     * API client used to read reviews back and to apply the ban directly, outside the form's UI.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void iPostOnMyOwnWallEvenPastTheLengthHint() {
        ToeUser me = logIn(signUp("grateful"));
        ActivityAddUserReview form = openForOwner(ActivityAddUserReview.class, me);
        EditText text = (EditText) form.findViewById(R.id.add_new_review_txt);
        assertEquals(form.getString(R.string.add_my_grateful_hint), text.getHint().toString());
        // 1000 copies of 'a' are enough to raise review_max_length_msg; the test needs only that
        // this length is over the limit, not the exact limit.
        char[] chars = new char[1000];
        Arrays.fill(chars, 'a');
        text.setText(new String(chars));
        assertEquals(form.getString(R.string.review_max_length_msg), text.getError().toString());

        // Replacing the long text with a short one shows that the earlier length error does not
        // stop the next post.
        text.setText("Grateful for today");
        shadowOf(form).clickMenuItem(R.id.action_addNewReview);
        waitUntil(form::isFinishing);
        // Both the wall owner and the reader are the same user here, and the new review is
        // expected first in the loaded list.
        assertEquals("Grateful for today", await(server.loadUserReviewsInBackground(me.getUserName(), me.getUserName(),
                me.getAccessToken())).get(0).getReviewContent());
    }

    @Test
    public void aRefusedPostStaysWithTheServersReason() {
        ToeUser me = logIn(signUp("bannedwriter"));
        ToeUser moderator = signUp("writermoderator");
        ToeServer.setModerator(moderator.getUserName(), true);
        ActivityAddUserReview form = openForOwner(ActivityAddUserReview.class, signUp("wallofother"));
        // The ban lands after the form is already open, so the refusal can only come from the
        // server when the post is sent.
        await(server.banUserByModeratorInBackground(moderator.getUserName(), me.getUserName(), moderator.getAccessToken()));

        ((EditText) form.findViewById(R.id.add_new_review_txt)).setText("Too late");
        shadowOf(form).clickMenuItem(R.id.action_addNewReview);
        String refused = form.getString(R.string.addReview_failed_dialog_title) + ": ";
        // Only the title prefix is checked, because the reason after ": " is the server's own
        // text.
        waitUntil(() -> shownDialogText() != null && shownDialogText().startsWith(refused));
        assertFalse(form.isFinishing());
    }
}
