/*
 * Tests the list of a profile owner's friends as seen by another logged-in user. It covers the
 * quick-add button being hidden on the viewer's own row, sending a friend request to another
 * friend, and opening a friend's profile. When that profile returns, the list must reload and drop
 * a friend who was removed in the meantime. Each friend is linked to the owner with makeFriends
 * before openForOwner opens the screen.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityProfileOwnerFriendsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aUsersFriendsAreAddedOrOpened() {
        ToeUser me = logIn(signUp("visitor"));
        ToeUser owner = signUp("host");
        ToeUser stranger = makeFriends(signUp("hostfriend"), owner);
        ToeUser leaving = makeFriends(signUp("hostleaving"), owner);
        makeFriends(me, owner);
        ActivityProfileOwnerFriends screen = openForOwner(ActivityProfileOwnerFriends.class, owner);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list_group_members);
        waitUntil(() -> row(list, stranger) != null && row(list, leaving) != null && row(list, me) != null);
        // The viewer is listed as one of the owner's friends, and that row offers no add button.
        assertEquals(View.GONE, row(list, me).findViewById(R.id.quick_add_user_bttn).getVisibility());

        click(row(list, stranger).findViewById(R.id.quick_add_user_bttn));
        waitForToast(R.string.send_friend_request_success_msg);
        assertEquals("-1", relation(me, stranger));

        click(row(list, leaving).findViewById(R.id.network_user_layout));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(leaving.getUserName(), opened.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
        // The friendship is deleted on the server before the result arrives. The reload that
        // follows RESULT_OK must then leave out leaving's row.
        await(server.deleteFriendInBackground(leaving.getUserName(), owner.getUserName(), leaving.getAccessToken()));
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, opened);
        waitUntil(() -> row(list, leaving) == null);
        assertNull(row(list, leaving));
    }

    /**
     * Finds the row whose user-name view shows this user's name, or null.
     */
    private static View row(RecyclerView list, ToeUser user) {
        return rowShowing(list, R.id.network_user_username, user.getUserName());
    }
}
