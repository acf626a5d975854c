/*
 * Robolectric tests that drive the group profile screen against the server that ServerApiProvider
 * reaches. Each test first sets up users, groups, reviews, blocks or edits through the base-class
 * helpers and direct server calls. It then opens the screen, clicks its views and menu items, and
 * checks both the rendered views and what the server now stores. The private helpers cover three
 * shared steps: open loads the screen and waits for its first load, options opens the options
 * dialog, and delete runs the confirm-and-finish sequence. Results that arrive later are awaited
 * with waitUntil before any assertion reads them.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;

import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateGroupProfileTest extends ToeTestBase {

    /**
     * Client built on the Robolectric application context. It seeds reviews, blocks, deletions and
     * edits, and reads alerts and groups back, so server state is checked apart from what the
     * screen shows.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    /**
     * Sets up a public group with its owner and one member who posts a four-star review, then
     * views it as a third user who has not joined. The profile should show two members, one review
     * and an average of 4; after the visitor joins, the member count should be 3.
     */
    @Test
    public void showsTheGroupAndLetsAVisitorJoinSetAlertsAndShare() {
        ToeUser owner = signUp("owner");
        String name = unique("Harbour");
        String id = newGroup(owner, name, "sea", false);
        ToeUser member = signUp("member");
        joinGroup(id, member);
        GroupReview review = new GroupReview();
        review.setNetworkId(id);
        review.setUsername(member.getUserName());
        review.setReviewContent("Calm place");
        review.setReviewRating(4);
        // The review is posted as the member, with the member's token, before the visitor logs in,
        // so the first load of the profile already includes it.
        await(server.addNewReviewInBackground(review, member.getAccessToken()));
        // Only the visitor is logged in on the device; owner and member exist on the server alone.
        ToeUser visitor = logIn(signUp("visitor"));

        ActivityCreateGroupProfile profile = open(id);
        assertEquals("About " + name, text(profile, R.id.group_description));
        // Owner plus member make 2, because the visitor has not joined yet.
        assertEquals("2 members", text(profile, R.id.group_members));
        assertEquals("(1)", text(profile, R.id.number_of_reviews_txt));
        // A single review rated 4 averages to exactly 4, so the delta is zero.
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.member2_pic).getVisibility());
        // The alert toggles stay hidden while the viewer is not a member.
        assertEquals(View.GONE, profile.findViewById(R.id.alert_linear_layout).getVisibility());

        click(profile.findViewById(R.id.join_group_button));
        // Joining completes later, so the toast is waited for before its text is read.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(profile.getString(R.string.str_join_group_successful), ShadowToast.getTextOfLatestToast());
        // After a successful join, a dialog ends with the prompt about posting; answering negative
        // dismisses it and leaves the visitor on the profile.
        assertTrue(shownDialogText().endsWith(profile.getString(R.string.group_post_msg)));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3 members", text(profile, R.id.group_members));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.post_on_group_button).getVisibility());
        Switch broadcasts = profile.findViewById(R.id.alert_broadcast_message_bttn);
        // The broadcast switch must come up checked for the new member before it is toggled off.
        waitUntil(broadcasts::isChecked);
        click(broadcasts);
        // The switch change is confirmed on the server by reading this visitor's alert settings
        // for the group until broadcast alerts report off.
        waitUntil(() -> !await(server.getAllGroupAlertsInBackground(visitor.getUserName(), id, visitor.getAccessToken())).isGroupBroadcastAlertON());

        // A plain member's options dialog shows Leave but hides Delete.
        Dialog options = options(profile);
        assertEquals(View.VISIBLE, options.findViewById(R.id.leave_group_button).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.delete_group_button).getVisibility());
        click(options.findViewById(R.id.share_group_button));
        // Share starts a chooser; the real send intent sits in its EXTRA_INTENT, and its text puts
        // the group name after a hash sign.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in the #" + name + " support group on ProjectToe!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * One owner creates a private group and a public one. The user joins the public group and is
     * then blocked from it, so the same user meets both the join-request path and the blocked
     * path.
     */
    @Test
    public void joiningAPrivateGroupAsksTheAdminsAndABlockedMemberIsStopped() {
        ToeUser owner = signUp("owner");
        String closed = newGroup(owner, unique("Closed"), "quiet", true);
        String open = newGroup(owner, unique("Open"), "quiet", false);
        ToeUser user = signUp("user");
        joinGroup(open, user);
        // The owner blocks the user with the owner's own name and token; the arguments are group
        // id, blocked user, then acting user.
        await(server.blockUserInBackground(open, user.getUserName(), owner.getUserName(), owner.getAccessToken()));
        logIn(user);

        ActivityCreateGroupProfile asking = open(closed);
        click(asking.findViewById(R.id.join_group_button));
        // For a private group the click does not join. The join button gives way to a
        // pending-state button, and the wait ends when that button becomes visible.
        waitUntil(() -> asking.findViewById(R.id.join_hidden_button).getVisibility() == View.VISIBLE);
        assertEquals(asking.getString(R.string.str_pending_request_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, asking.findViewById(R.id.join_group_button).getVisibility());
        // On the server the request must be recorded as pending.
        assertTrue(groupAs(user, closed).getIsPending());

        ActivityCreateGroupProfile blocked = open(open);
        // The blocked dialog is checked right after the click, without a wait. Its expected text
        // is the header string, a colon and space, then the body string.
        click(blocked.findViewById(R.id.join_group_button));
        assertEquals(blocked.getString(R.string.join_network_blocked_header_msg) + ": "
                + blocked.getString(R.string.join_network_blocked_body_msg), shownDialogText());
        Network network = groupAs(user, open);
        // A blocked user must not also be left with a pending request.
        assertTrue(network.getIsBlocked() && !network.getIsPending());
    }

    /**
     * The group is deleted on the server before the screen opens, so its first load cannot
     * succeed. openGroupProfile is called directly because open would wait for a group name that
     * never appears.
     */
    @Test
    public void aDeletedGroupIsReportedAndItsProfileClosed() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Brief"), "brief", false);
        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));
        ActivityCreateGroupProfile profile = openGroupProfile(id);

        waitUntil(() -> shownDialogText() != null);
        assertTrue(shownDialogText().startsWith(profile.getString(R.string.group_might_be_deleted_title)));
        // Answering positive to the possibly-deleted dialog must finish the screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
    }

    /**
     * A logged-in member leaves through the options dialog. Afterwards the screen finishes with
     * RESULT_OK and the server no longer counts the member as joined.
     */
    @Test
    public void aMemberLeavesAGroup() {
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Leave"), "leave", false);
        ToeUser member = logIn(signUp("member"));
        joinGroup(id, member);
        ActivityCreateGroupProfile profile = open(id);

        click(options(profile).findViewById(R.id.leave_group_button));
        assertTrue(shownDialogText().startsWith(profile.getString(R.string.leave_group_dialog_title)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Leaving completes later; the toast and result code are checked only once the screen is
        // finishing.
        waitUntil(profile::isFinishing);
        assertEquals(profile.getString(R.string.str_leave_group_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertFalse(groupAs(member, id).isJoined());
    }

    /**
     * The owner deletes one group. A separate user, promoted to moderator on the server, deletes
     * the other group even though it belongs to the owner. Fetching either group afterwards must
     * fail.
     */
    @Test
    public void theOwnerOrAModeratorDeletesAGroup() throws Exception {
        ToeUser owner = logIn(signUp("owner"));
        String mine = newGroup(owner, unique("Mine"), "mine", false);
        String other = newGroup(owner, unique("Other"), "other", false);
        delete(open(mine));

        ToeUser moderator = signUp("moderator");
        // The moderator role is set directly on the test server; the user then signs in and is
        // logged in on the device.
        ToeServer.setModerator(moderator.getUserName(), true);
        logIn(signIn(moderator));
        delete(open(other));

        for (String id : new String[]{mine, other}) {
            // Fetched as the owner, each deleted group must end in an error carrying the server's
            // no-longer-exists message. waitForCompletion blocks until the task ends, and the
            // error is then read from the task.
            Task<Network> gone = server.getNetworkInBackground(owner.getUserName(), owner.getAccessToken(), id);
            gone.waitForCompletion();
            assertEquals("This group no longer exists.", gone.getError().getMessage());
        }
    }

    /**
     * The admin edits the description and picks a new picture, then saves. The screen must show
     * the new description and hide the editor, and the server must store it with the keywords
     * unchanged and a picture other than the default.
     */
    @Test
    public void theAdminEditsTheDescriptionAndPicture() throws Exception {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Edit"), "before", false);
        ActivityCreateGroupProfile profile = open(id);

        click(options(profile).findViewById(R.id.edit_group_button));
        EditText description = profile.findViewById(R.id.final_edit_description);
        assertEquals(View.VISIBLE, description.getVisibility());
        description.setText("A new description");
        click(profile.findViewById(R.id.edit_profile_pic));
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picker result is delivered straight back to the screen with the file URI from
        // pictureFile.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        shadowOf(profile).clickMenuItem(R.id.action_save_profile);

        // Saving completes later; the displayed description changing marks the end of the save.
        waitUntil(() -> "A new description".equals(text(profile, R.id.group_description)));
        assertEquals(profile.getString(R.string.edit_group_profile_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, description.getVisibility());
        Network network = groupAs(owner, id);
        assertEquals("A new description", network.getDescription());
        // The keywords were never touched in the form, so they must still be the ones given at
        // creation.
        assertEquals("before", network.getKeywords());
        assertNotEquals(profile.getString(R.string.default_profile_pic_name), network.getImage());
    }

    /**
     * The group's description is cleared on the server first. Opening the edit form must still
     * fill in the stored keywords, and saving a new description must keep them.
     */
    @Test
    public void editingAGroupWithoutADescriptionKeepsItsKeywords() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Bare"), "kept, words", false);
        Network network = groupAs(owner, id);
        network.setDescription("");
        await(server.editGroupProfileInBackground(network, false, owner.getUserName(), owner.getAccessToken()));
        ActivityCreateGroupProfile profile = open(id);

        click(options(profile).findViewById(R.id.edit_group_button));
        assertEquals("kept, words", ((EditText) profile.findViewById(R.id.final_edit_keywords)).getText().toString());
        ((EditText) profile.findViewById(R.id.final_edit_description)).setText("Now described");
        shadowOf(profile).clickMenuItem(R.id.action_save_profile);

        waitUntil(() -> "Now described".equals(text(profile, R.id.group_description)));
        assertEquals("kept, words", groupAs(owner, id).getKeywords());
    }

    /**
     * Opens the profile and waits until the group name is non-empty and the first member picture
     * is visible, which these tests take as the end of the first load. It cannot be used for a
     * deleted group, since that condition would never hold.
     */
    private static ActivityCreateGroupProfile open(String networkId) {
        ActivityCreateGroupProfile profile = openGroupProfile(networkId);
        waitUntil(() -> text(profile, R.id.group_name).length() > 0 && profile.findViewById(R.id.member1_pic).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Opens the options dialog through the edit-profile menu item and returns the latest dialog,
     * so no other dialog may appear between the click and the read.
     */
    private static Dialog options(ActivityCreateGroupProfile profile) {
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Shared delete sequence: the Delete option, a confirm dialog answered positive, a wait for
     * the screen to finish, then the success toast and RESULT_OK for the caller.
     */
    private static void delete(ActivityCreateGroupProfile profile) {
        click(options(profile).findViewById(R.id.delete_group_button));
        assertTrue(shownDialogText().startsWith(profile.getString(R.string.delete_group_dialog_title)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(profile::isFinishing);
        assertEquals(profile.getString(R.string.str_delete_group_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }
}
