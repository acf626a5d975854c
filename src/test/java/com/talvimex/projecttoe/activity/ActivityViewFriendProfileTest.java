/*
 * Opens a user's profile screen as a logged-in user and drives its friend actions against the test
 * server. The actions are sending, accepting and declining requests, unfriending, blocking with a
 * vote to ban, banning as a moderator, and flagging. Each action is clicked and its result toast
 * awaited. Then the screen's views or menu are checked, along with the relation code or records on
 * the server. open waits for the profile to finish loading before a test reads its views.
 */
package com.talvimex.projecttoe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bolts.Task;
import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityViewFriendProfileTest extends ToeTestBase {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own provider
     * for checking the server directly.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void addFriendSendsTheRequest() {
        ToeUser me = logIn(signUp("asker"));
        ToeUser friend = signUp("asked");
        ActivityViewFriendProfile profile = open(friend);
        assertEquals(friend.getUserName() + "'s activity", text(profile, R.id.activity_txt));

        click(profile.findViewById(R.id.userProfile_sendFriendRequest_btn));
        waitForToast(R.string.send_friend_request_success_msg);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userProfile_friendReqSent).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.userProfile_sendFriendRequest_btn).getVisibility());
        assertEquals(me.getUserName(),
                await(server.getUserFriendRequestsInBackground(friend.getUserName(), friend.getAccessToken())).get(0).getUserName());
    }

    @Test
    public void anIncomingRequestIsAcceptedOrDeclined() {
        ToeUser me = logIn(signUp("answerer"));
        ToeUser accepted = signUp("accepted");
        ToeUser declined = signUp("declined");
        sendFriendRequest(accepted, me);
        sendFriendRequest(declined, me);

        ActivityViewFriendProfile profile = open(accepted);
        click(profile.findViewById(R.id.userProfile_acceptRequest_btn));
        waitForToast(R.string.accept_friend_request_success_msg);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userProfile_deleteFriend_layout).getVisibility());
        // Relation codes are compared only as the strings the helper returns; each test pins the
        // one its action leaves, here "2" after accepting and "3" after declining.
        assertEquals("2", relation(me, accepted));

        profile = open(declined);
        click(profile.findViewById(R.id.userProfile_declineRequest_btn));
        waitForToast(R.string.decline_friend_request_success_msg);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userProfile_sendFriendRequest_btn).getVisibility());
        assertEquals("3", relation(me, declined));
    }

    @Test
    public void aFailedAcceptSaysSo() {
        ToeUser me = logIn(signUp("late"));
        ToeUser asker = signUp("withdrawn");
        sendFriendRequest(asker, me);
        ActivityViewFriendProfile profile = open(asker);
        // The request is withdrawn on the server after the profile loaded, so the screen still
        // offers accept while the server has no request left to accept.
        await(server.deleteFriendInBackground(asker.getUserName(), me.getUserName(), asker.getAccessToken()));

        click(profile.findViewById(R.id.userProfile_acceptRequest_btn));
        waitForToast(R.string.accept_friend_request_failed_msg);
        // The relation ends at "4", the same code unfriendingClosesTheProfile leaves.
        assertEquals("4", relation(me, asker));
    }

    @Test
    public void blockedProfilesTakeNoRequests() {
        ToeUser me = logIn(signUp("shut"));
        ToeUser blocker = signUp("blocking");
        ToeUser blocked = signUp("blockedbyme");
        await(server.blockFriendInBackground(blocker.getUserName(), me.getUserName(), blocker.getAccessToken()));
        await(server.blockFriendInBackground(me.getUserName(), blocked.getUserName(), me.getAccessToken()));

        // The blocker's profile is already finishing when open returns, and the toast explaining
        // it is checked only afterwards.
        assertTrue(open(blocker).isFinishing());
        waitForToast(R.string.blocked_friend_request_failed_msg);

        ActivityViewFriendProfile profile = open(blocked);
        // In the other direction the menu still offers add friend and only the server refuses it;
        // the relation stays at "-5", which blockingOffersAVoteToBan also ends on.
        assertTrue(profile.menu.findItem(R.id.action_add_friend).isVisible());
        shadowOf(profile).clickMenuItem(R.id.action_add_friend);
        waitForToast(R.string.send_friend_request_failed_msg);
        assertEquals("-5", relation(me, blocked));
    }

    @Test
    public void unfriendingClosesTheProfile() {
        ToeUser me = logIn(signUp("unfriender"));
        ToeUser friend = makeFriends(signUp("unfriended"), me);
        ActivityViewFriendProfile profile = open(friend);

        assertTrue(profile.menu.findItem(R.id.action_friend_relation).isVisible());
        shadowOf(profile).clickMenuItem(R.id.action_friend_relation);
        // The relation menu item opens an action sheet, and its delete button asks for
        // confirmation in a separate dialog answered with the positive button.
        click(sheetButton(R.id.delete_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.delete_friend_success_msg);
        assertTrue(profile.isFinishing());
        assertEquals("4", relation(me, friend));
    }

    @Test
    public void blockingOffersAVoteToBan() {
        ToeUser me = logIn(signUp("blocker"));
        ToeUser friend = makeFriends(signUp("blocked"), me);
        ActivityViewFriendProfile profile = open(friend);

        shadowOf(profile).clickMenuItem(R.id.action_friend_relation);
        click(sheetButton(R.id.block_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.block_friend_success_msg);
        // After the block succeeds, two more dialogs follow, each answered positive, before the
        // vote to ban is confirmed by its toast.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.vote_for_ban_user_success);
        assertTrue(profile.isFinishing());
        assertEquals("-5", relation(me, friend));
    }

    @Test
    public void aModeratorBansAndOthersGetNoBanButton() {
        ToeUser member = logIn(signUp("member"));
        ToeUser target = signUp("banned");
        shadowOf(open(target)).clickMenuItem(R.id.flag_user);
        // As a plain member the flag sheet hides the ban button, so the ban path is reached only
        // after the role change below.
        assertEquals(View.GONE, sheetButton(R.id.ban_friend_bttn).getVisibility());

        ToeServer.setModerator(member.getUserName(), true);
        // The role is set on the server, so the member is signed in again and logged in with the
        // result before the profile is opened again.
        logIn(signIn(member));
        ActivityViewFriendProfile profile = open(target);
        shadowOf(profile).clickMenuItem(R.id.flag_user);
        click(sheetButton(R.id.ban_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.banned_user_success);
        // the first profile, still open, takes the ban's event too, and may show its toast first
        waitUntil(profile::isFinishing);
        assertTrue(loginFails(target));
    }

    @Test
    public void theProfileIsFlaggedAndUnflagged() {
        ToeUser me = logIn(signUp("flagger"));
        ToeUser other = signUp("flagged");
        ActivityViewFriendProfile profile = open(other);

        assertTrue(profile.menu.findItem(R.id.flag_user).isVisible());
        shadowOf(profile).clickMenuItem(R.id.flag_user);
        Button flag = sheetButton(R.id.flag_unFlag_friend_bttn);
        // The sheet's button names the action it will take; after flagging, the menu title
        // switches to the unflag text and the next tap unflags.
        assertEquals(profile.getString(R.string.flag_user_profile_btn), flag.getText().toString());
        click(flag);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.flag_uer_success);
        assertTrue(friendProfile(me, other).isFlagged());
        assertEquals(profile.getString(R.string.un_flag_user), profile.menu.findItem(R.id.flag_user).getTitle().toString());

        shadowOf(profile).clickMenuItem(R.id.flag_user);
        click(sheetButton(R.id.flag_unFlag_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.un_flag_user_success);
        assertFalse(friendProfile(me, other).isFlagged());
    }

    private ActivityViewFriendProfile open(ToeUser friend) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityViewFriendProfile.class);
        intent.putExtra(ActivityViewFriendProfile.FRIEND_USER_NAME, friend.getUserName());
        ActivityViewFriendProfile profile = Robolectric.buildActivity(ActivityViewFriendProfile.class, intent).setup().get();
        // Returns once the loading view is gone, so callers can read fields and menu items that
        // depend on the loaded profile.
        waitUntil(() -> profile.findViewById(R.id.view_profile_Loading).getVisibility() == View.GONE);
        return profile;
    }

    private boolean loginFails(ToeUser user) {
        Task<ToeUser> login = server.loginInBackground(user.getUserName(), user.getPassword(), user.getSerialNo());
        try {
            // Blocks the test thread on the Bolts task; an interrupt is rethrown unchecked so the
            // helper needs no throws clause.
            login.waitForCompletion();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // A task that ends with an error counts as a failed login; a cancelled task is not
        // faulted, so it returns false.
        return login.isFaulted();
    }

    private static Button sheetButton(int id) {
        // Reads from the latest dialog, so the sheet must be the last one shown; an id missing
        // from that dialog gives null.
        return (Button) ShadowDialog.getLatestDialog().findViewById(id);
    }
}
