/*
 * Robolectric tests of the blocked users screen, always opened by clicking the label on an admin
 * panel from ActivityAdminPanelTest.openPanel. The list shows each member with a block button,
 * found through buttonOf from ActivityGroupAdminsTest. The tests cover blocking and unblocking a
 * member and the hidden buttons on the owner and admin rows. They also cover the list's section
 * layout, and a panel whose user has lost the admin role. Block state is checked on the server
 * through groupAs as the blocked member, not only in the list.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.ListView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.talvimex.projecttoe.activity.ActivityGroupAdminsTest.buttonOf;
import static org.junit.Assert.assertEquals;

public class ActivityBlockedUsersTest extends ToeTestBase {

    @Test
    public void blockAndUnblockAMemberButNotHelpers() {
        ToeUser owner = logIn(signUp("bouncer"));
        ToeUser ann = signUp("ann");
        ToeUser helper = signUp("helper");
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, ann, helper);
        // Making helper an admin of the group is what hides the block button on that row.
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).addAdminInBackground(groupId, helper.getUserName(), owner.getUserName(), owner.getAccessToken()));
        // The click starts ActivityBlockedUsers, which openStarted then builds from the queued
        // intent.
        ActivityAdminPanelTest.openPanel(owner, groupId).findViewById(R.id.blocked_users_lable).performClick();
        ListView list = (ListView) openStarted(ActivityBlockedUsers.class).findViewById(R.id.list_group_members);
        // The list loads in the background; the helper's row appearing means the member rows are
        // in.
        waitUntil(() -> rowShowing(list, R.id.friend_userName, helper.getUserName()) != null);
        // Neither the owner's nor an admin's row offers a block button.
        assertEquals(View.GONE, buttonOf(list, owner.getUserName()).getVisibility());
        assertEquals(View.GONE, buttonOf(list, helper.getUserName()).getVisibility());

        buttonOf(list, ann.getUserName()).performClick();
        // Success is judged by the group as ann sees it from the server, and then by the button
        // switching to "Unblock".
        waitUntil(() -> groupAs(ann, groupId).getIsBlocked());
        assertEquals("Unblock", buttonOf(list, ann.getUserName()).getText().toString());

        buttonOf(list, ann.getUserName()).performClick();
        waitUntil(() -> !groupAs(ann, groupId).getIsBlocked());
        assertEquals("Block", buttonOf(list, ann.getUserName()).getText().toString());
    }

    @Test
    public void theFirstBlockedMemberTakesThePlaceOfNoBlockedMembers() {
        ToeUser owner = logIn(signUp("doorkeeper"));
        ToeUser ann = signUp("ann");
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, ann);
        ActivityAdminPanelTest.openPanel(owner, groupId).findViewById(R.id.blocked_users_lable).performClick();
        ActivityBlockedUsers blocked = openStarted(ActivityBlockedUsers.class);
        ListView list = (ListView) blocked.findViewById(R.id.list_group_members);
        // Before any block, the blocked section shows the no_blocked_users placeholder while ann
        // is listed under the members.
        waitUntil(() -> textOf(list).contains(blocked.getString(R.string.no_blocked_users)) && rowShowing(list, R.id.friend_userName, ann.getUserName()) != null);

        buttonOf(list, ann.getUserName()).performClick();
        // layOut makes the list lay out its rows again after the change, so textOf reads the new
        // rows.
        layOut(list);
        // After blocking, ann moves under "Blocked" with an Unblock button and the placeholder is
        // gone. The owner stays under "Members", and the hidden button adds no text to that row.
        assertEquals("Blocked\n" + ann.getUserName() + "\nUnblock\nMembers\n" + owner.getUserName() + "\n", textOf(list));
    }

    @Test
    public void aHelperNoLongerAdminStillSeesTheMembers() {
        ToeUser owner = signUp("keeper");
        ToeUser helper = logIn(signUp("helper"));
        ToeUser ann = signUp("ann");
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, helper, ann);
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        await(server.addAdminInBackground(groupId, helper.getUserName(), owner.getUserName(), owner.getAccessToken()));
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(helper, groupId);
        // the owner takes the helper role back while the helper's panel is open
        await(server.removeAdminInBackground(groupId, helper.getUserName(), owner.getUserName(), owner.getAccessToken()));

        // The panel was opened while helper was still an admin; the list must still load ann after
        // the role was removed.
        panel.findViewById(R.id.blocked_users_lable).performClick();
        ListView list = (ListView) openStarted(ActivityBlockedUsers.class).findViewById(R.id.list_group_members);
        waitUntil(() -> rowShowing(list, R.id.friend_userName, ann.getUserName()) != null);
    }
}
