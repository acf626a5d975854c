/*
 * Tests the group member list reached from a group's admin panel. It covers the rows for the owner
 * and joined members, opening a member's profile by tapping a row, and the loading spinner when
 * scrolling past the end of the list, both online and offline. openFromPanel builds a fresh group
 * for each test, opens it through ActivityAdminPanelTest.openPanel, and builds the
 * ActivityManageUsers the panel started.
 */
package com.talvimex.projecttoe.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityManageUsersTest extends ToeTestBase {

    /**
     * Returns the row whose user-name view shows the given name. Callers treat null as "not loaded
     * yet".
     */
    private static View rowOf(RecyclerView list, String userName) {
        return rowShowing(list, R.id.network_user_username, userName);
    }

    /**
     * Opens the member list from the admin panel of a group of the owner and the given members.
     */
    private ActivityManageUsers openFromPanel(ToeUser owner, ToeUser... members) {
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, members);
        // Clicking the panel's manage-users label starts the member screen. openStarted then
        // builds that started activity so the test can drive it.
        ActivityAdminPanelTest.openPanel(owner, groupId).findViewById(R.id.manage_users_lable).performClick();
        return openStarted(ActivityManageUsers.class);
    }

    @Test
    public void panelOpensTheMembersAndARowOpensTheMembersProfile() {
        ToeUser owner = logIn(signUp("manager"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        RecyclerView list = (RecyclerView) openFromPanel(owner, ann, bob).findViewById(R.id.list_group_members);
        // Rows arrive asynchronously, so the test waits until all three names, the owner's
        // included, are present.
        waitUntil(() -> rowOf(list, owner.getUserName()) != null && rowOf(list, ann.getUserName()) != null
                && rowOf(list, bob.getUserName()) != null);

        rowOf(list, ann.getUserName()).findViewById(R.id.network_user_layout).performClick();
        // Tapping ann's row must start ActivityViewFriendProfile with her user name in the
        // FRIEND_USER_NAME extra.
        Intent profile = nextStarted();
        assertEquals(ActivityViewFriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getUserName(), profile.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }

    @Test
    public void scrollingPastTheLastMemberEndsLoading() {
        ToeUser owner = logIn(signUp("manager"));
        ActivityManageUsers members = openFromPanel(owner, signUp("ann"));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.list_group_members);
        waitUntil(() -> rowOf(list, owner.getUserName()) != null);

        // Scrolling past the last row shows the progress bar for another page. The group holds
        // only the owner and ann, so the bar must go away and the adapter must still hold exactly
        // 2 items.
        list.smoothScrollBy(0, 100);
        assertEquals(View.VISIBLE, members.findViewById(R.id.progressBar).getVisibility());
        waitUntil(() -> members.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndOfflineEndsLoading() {
        ToeUser owner = logIn(signUp("manager"));
        ActivityManageUsers members = openFromPanel(owner, signUp("ann"));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.list_group_members);
        waitUntil(() -> rowOf(list, owner.getUserName()) != null);

        // After the first page loads, the network is cut. The scroll to the end must then leave
        // the progress bar hidden and the two rows unchanged.
        shadowOf((ConnectivityManager) members.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.smoothScrollBy(0, 100);
        settle();
        assertEquals(View.GONE, members.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
