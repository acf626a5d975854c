/*
 * Robolectric tests for the friends screen, run against the test server. Each test creates users
 * and friendships through the `ToeTestBase` helpers, then builds `ActivityFriendsUser`. It finds
 * rows by the username they show and polls with `waitUntil` until the asynchronously loaded list
 * matches what the test expects. Menu actions go through the row's "more" dialog and then a
 * confirmation dialog. Results are checked both on screen and through `relation` or
 * `friendProfile` on the server.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFriendsUserTest extends ToeTestBase {

    /**
     * Used to change server state behind the screen's back, such as deleting a friendship or
     * logging out, without going through the UI.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void myFriendsAreListedSearchedAndUnfriended() {
        ToeUser me = logIn(signUp("popular"));
        List<ToeUser> friends = new ArrayList<>();
        // Alternates the name prefix by index: i = 0, 2, …, 10 give six "even" users and i = 1, 3,
        // …, 11 give six "odd" ones. The "odd" filter below is therefore expected to leave exactly
        // 6 rows.
        for (int i = 0; i < 12; i++) {
            friends.add(makeFriends(signUp(i % 2 == 0 ? "even" : "odd"), me));
        }
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        // The list loads in the background, so the test polls until all 12 friends are shown
        // instead of asserting straight after setup.
        waitUntil(() -> names(list).size() == 12);

        ((EditText) screen.findViewById(R.id.autoCompleteSearch)).setText("odd");
        waitUntil(() -> names(list).size() == 6 && names(list).stream().allMatch(name -> name.startsWith("odd")));

        // Index 1 was built with i = 1, an "odd" user, so its row is still visible after the
        // filter; `row` would not find an "even" user here.
        ToeUser gone = friends.get(1);
        // Opens the row's menu dialog, picks delete, and confirms with the positive button of the
        // dialog that follows.
        click(row(list, gone).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Going from 6 to 5 rows shows that the deletion was applied while the "odd" filter was
        // still in force.
        waitUntil(() -> names(list).size() == 5);
        assertTrue(!names(list).contains(gone.getUserName()));
        // Checks the server's side of the change as well as the screen.
        assertEquals("4", relation(me, gone));
    }

    @Test
    public void theRowMenuFlagsBlocksAndBans() {
        // The user is signed up without logging in, so the moderator flag can be set first.
        // `signIn` then gives a fresh session created after the flag exists.
        ToeUser me = signUp("moderating");
        ToeServer.setModerator(me.getUserName(), true);
        logIn(signIn(me));
        ToeUser flagged = makeFriends(signUp("rowflagged"), me);
        ToeUser blocked = makeFriends(signUp("rowblocked"), me);
        ToeUser banned = makeFriends(signUp("rowbanned"), me);
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        // Three friends, one for each menu action tried below.
        waitUntil(() -> names(list).size() == 3);

        click(row(list, flagged).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.flag_unFlag_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Waits on the server's profile rather than the screen, since flagging does not remove the
        // row.
        waitUntil(() -> friendProfile(me, flagged).isFlagged());
        // Reopens the same row's menu to check that its flag button now offers to unflag.
        click(row(list, flagged).findViewById(R.id.user_more_imageView));
        assertEquals(screen.getString(R.string.un_flag_user_profile_btn),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.flag_unFlag_friend_bttn)).getText().toString());
        // Closes that menu without choosing anything, so it is not left open under the next row's
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        click(row(list, blocked).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.block_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Blocking removes the row from the list.
        waitUntil(() -> !names(list).contains(blocked.getUserName()));
        assertEquals("-5", relation(me, blocked));

        click(row(list, banned).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ban_friend_bttn));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Banning is observed through its success toast.
        waitForToast(R.string.banned_user_success);
        // Only the flagged friend remains: blocking and banning each removed a row, but flagging
        // did not.
        assertEquals(Collections.singletonList(flagged.getUserName()), names(list));
    }

    @Test
    public void aRowOpensTheProfileAndAChangedFriendReloads() {
        ToeUser me = logIn(signUp("opening"));
        ToeUser friend = makeFriends(signUp("opened"), me);
        ToeUser other = makeFriends(signUp("stays"), me);
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        waitUntil(() -> names(list).size() == 2);

        // Tapping the row itself starts the friend's profile, with the username passed as an
        // extra.
        click(row(list, friend));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // `getNextStartedActivity` consumes that intent, so the next call below returns the one
        // started by the profile button.
        assertEquals(friend.getUserName(), shadowOf(screen).getNextStartedActivity()
                .getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));

        click(row(list, friend).findViewById(R.id.user_profile_bttn));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Deletes the friendship directly on the server, so the only way the list can learn of it
        // is by reloading.
        await(server.deleteFriendInBackground(me.getUserName(), friend.getUserName(), me.getAccessToken()));
        // Feeds the profile screen's result back with `IS_USER_CHANGED` set to true. This should
        // make the list reload and drop the deleted friend.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK,
                new Intent(opened).putExtra(ActivityViewFriendProfile.IS_USER_CHANGED, true));
        // `other` is left as the only row, showing that the reload replaced the whole list.
        waitUntil(() -> names(list).equals(Collections.singletonList(other.getUserName())));
    }

    @Test
    public void aRefreshTheServerRefusesStopsTheSpinnerAndKeepsTheList() throws Exception {
        ToeUser me = logIn(signUp("refreshing"));
        ToeUser friend = makeFriends(signUp("shown"), me);
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        waitUntil(() -> names(list).size() == 1);
        // Logs the user out on the server, so the screen's stored session is no longer accepted
        // and the refresh below is refused.
        await(server.logoutInBackground(me.getUserName(), me.getAccessToken(), me.getSerialNo()));

        SwipeRefreshLayout pullable = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(pullable);
        // The spinner must be showing right after the pull, before the request finishes.
        assertTrue(pullable.isRefreshing());
        settle();
        // Once the refused request has been handled, the spinner has stopped and the list keeps
        // the friend it showed before.
        assertFalse(pullable.isRefreshing());
        assertEquals(Collections.singletonList(friend.getUserName()), names(list));
    }

    /**
     * Drags the list down past the spinner's trigger. Robolectric draws no frames, so the
     * spinner's move into place, whose end starts the refresh, is ended here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Drags 800 pixels down, from y = 100 to y = 900, which is far past the trigger distance.
        drag(layout, 100, 100, 100, 900);
        // The listener lives in a private field of the support library's `SwipeRefreshLayout`.
        // This reflection fails if that field is renamed.
        Field spinnerListener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerListener.setAccessible(true);
        ((Animation.AnimationListener) spinnerListener.get(layout)).onAnimationEnd(null);
    }

    /**
     * Usernames in row order, read from the rows currently shown.
     */
    private static List<String> names(ListView list) {
        return rowTexts(list, R.id.friend_user_username);
    }

    /**
     * The row whose username text equals the user's name.
     */
    private static View row(ListView list, ToeUser user) {
        return rowShowing(list, R.id.friend_user_username, user.getUserName());
    }
}
