/*
 * Tests the list of a profile owner's groups as seen by another user. It covers joining an open
 * group, requesting to join a closed one, and, once joined, the wall button opening the group wall
 * while tapping a row opens the group profile. It also covers joining a group deleted after the
 * list loaded. Rows are found by the group name shown with a leading '#'.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityProfileOwnerSupportGroupsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aUsersGroupsAreJoinedOrOpened() {
        ToeUser me = logIn(signUp("joiner"));
        ToeUser owner = signUp("owner");
        String open = newGroup(owner, "Open circle", "support", false);
        String closed = newGroup(owner, "Closed circle", "support", true);
        ActivityProfileOwnerSupportGroups screen = openForOwner(ActivityProfileOwnerSupportGroups.class, owner);
        ListView list = (ListView) screen.findViewById(R.id.groups_list);
        waitUntil(() -> row(list, "#Closed circle") != null);
        // The screen's title is the owner's user name.
        assertEquals(owner.getUserName(), screen.getTitle().toString());

        click(row(list, "#Open circle").findViewById(R.id.group_wall_btn));
        // Joining the open group succeeds at once, and its count becomes "2 People": the owner
        // plus me.
        waitForToast(R.string.str_join_group_successful);
        assertEquals("2 People", ((TextView) row(list, "#Open circle").findViewById(R.id.num_users)).getText().toString());
        click(row(list, "#Closed circle").findViewById(R.id.group_wall_btn));
        // For the closed group only a pending request is recorded, so the server lists just one
        // group for me, the open one.
        waitForToast(R.string.str_pending_request_sent);
        List<Network> mine = await(server.getProfileOwnerSupportNetworksInBackground(me.getUserName(), me.getUserName(), me.getAccessToken()));
        assertEquals(1, mine.size());
        assertEquals(open, mine.get(0).getNetworkId());

        click(row(list, "#Open circle").findViewById(R.id.group_wall_btn));
        assertEquals(ActivityGroupWall.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Tapping the closed group's row starts its profile for result, with the network id under
        // the "Current_Network_Id" extra.
        click(row(list, "#Closed circle"));
        Intent profile = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(closed, profile.getStringExtra("Current_Network_Id"));
    }

    @Test
    public void joiningAGoneGroupSaysWhy() {
        logIn(signUp("latejoiner"));
        ToeUser owner = signUp("closer");
        String gone = newGroup(owner, "Short lived", "support", false);
        ActivityProfileOwnerSupportGroups screen = openForOwner(ActivityProfileOwnerSupportGroups.class, owner);
        ListView list = (ListView) screen.findViewById(R.id.groups_list);
        waitUntil(() -> row(list, "#Short lived") != null);
        // The group is deleted on the server after its row is shown. Tapping join must then show
        // the join-error title followed by the server's message.
        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), gone));

        click(row(list, "#Short lived").findViewById(R.id.group_wall_btn));
        String why = screen.getString(R.string.join_group_error_dialog_title) + ": This group no longer exists.";
        waitUntil(() -> why.equals(shownDialogText()));
    }

    /**
     * Finds the row whose network-name view shows the given text, including the '#', or null.
     */
    private static View row(ListView list, String name) {
        return rowShowing(list, R.id.network_name, name);
    }
}
