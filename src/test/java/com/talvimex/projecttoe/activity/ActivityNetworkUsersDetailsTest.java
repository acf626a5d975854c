/*
 * Tests the member list opened by tapping the member count on a group profile. It checks the row
 * order, which rows carry the admin badge and the add-friend button, sending a friend request from
 * a row, and scrolling to the end with no network. The relation helper reads the server-side
 * relation so the test can confirm that the request was stored.
 */
package com.talvimex.projecttoe.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UsersRelation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityNetworkUsersDetailsTest extends ToeTestBase {

    @Test
    public void showsTheMembersAndSendsAFriendRequestToOne() {
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Members"), "members", false);
        ToeUser other = signUp("other");
        ToeUser me = logIn(signUp("me"));
        joinGroup(id, other, me);
        ActivityCreateGroupProfile profile = openGroupProfile(id);
        // The count label reads "3 members" once the profile has loaded owner, other and me.
        waitUntil(() -> "3 members".equals(text(profile, R.id.group_members)));

        click(profile.findViewById(R.id.group_members));
        ActivityNetworkUsersDetails members = openStarted(ActivityNetworkUsersDetails.class);
        RecyclerView list = members.findViewById(R.id.list_group_members);
        waitUntil(() -> list.getChildCount() == 3);
        // Rows appear in the order the users were added: the group's creator first, then other,
        // then the logged-in user.
        assertEquals(Arrays.asList(owner.getUserName(), other.getUserName(), me.getUserName()), rowTexts(list, R.id.network_user_username));
        // Only the creator's row shows the admin badge. The quick-add button is hidden only on the
        // third row, which belongs to the logged-in user.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), visibility(list, R.id.admin_badge));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), visibility(list, R.id.quick_add_user_bttn));

        // Tapping add on other's row must raise the success toast, hide that row's button and
        // leave the server relation as a request pending from me.
        click(list.getChildAt(1).findViewById(R.id.quick_add_user_bttn));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(members.getString(R.string.send_friend_request_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.quick_add_user_bttn).getVisibility());
        assertEquals(UsersRelation.PendingFriendRequestFromOwner, relation(me, other));
    }

    @Test
    public void scrollingToTheEndOfflineEndsLoading() {
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Members"), "members", false);
        ToeUser me = logIn(signUp("me"));
        joinGroup(id, me);
        ActivityCreateGroupProfile profile = openGroupProfile(id);
        waitUntil(() -> "2 members".equals(text(profile, R.id.group_members)));
        click(profile.findViewById(R.id.group_members));
        ActivityNetworkUsersDetails members = openStarted(ActivityNetworkUsersDetails.class);
        RecyclerView list = members.findViewById(R.id.list_group_members);
        waitUntil(() -> list.getChildCount() == 2);

        // The network is cut only after both rows are showing, so just the end-of-list load runs
        // offline.
        shadowOf((ConnectivityManager) members.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.smoothScrollBy(0, 100);
        settle();
        assertEquals(View.GONE, members.findViewById(R.id.users_progressBar).getVisibility());
        // Two attached children remain because no further page could be fetched.
        assertEquals(2, list.getChildCount());
    }

    /**
     * Gathers the visibility of the view with the given id in each child currently attached to the
     * list, in child order. Rows that are not laid out are not counted.
     */
    private static List<Integer> visibility(RecyclerView list, int id) {
        List<Integer> visibility = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            visibility.add(list.getChildAt(i).findViewById(id).getVisibility());
        }
        return visibility;
    }
}
