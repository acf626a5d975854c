package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityManageUsersTest extends ToeTestBase {

    private static View rowOf(RecyclerView list, String userName) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.network_user_username)).getText().toString().equals(userName)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Opens the member list from the admin panel of a group of the owner and the given members.
     */
    private ActivityManageUsers openFromPanel(ToeUser owner, ToeUser... members) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        String groupId = createGroup(owner, false);
        for (ToeUser member : members) {
            await(server.joinNetworkInBackGround(member.getUserName(), member.getAccessToken(), groupId));
        }
        ActivityAdminPanelTest.openPanel(owner, groupId).findViewById(R.id.manage_users_lable).performClick();
        return openStarted(ActivityManageUsers.class);
    }

    @Test
    public void panelOpensTheMembersAndARowOpensTheMembersProfile() {
        ToeUser owner = logIn(signUp("manager"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        RecyclerView list = (RecyclerView) openFromPanel(owner, ann, bob).findViewById(R.id.list_group_members);
        waitUntil(() -> rowOf(list, owner.getUserName()) != null && rowOf(list, ann.getUserName()) != null
                && rowOf(list, bob.getUserName()) != null);

        rowOf(list, ann.getUserName()).findViewById(R.id.network_user_layout).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityViewFriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getUserName(), profile.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }

    @Test
    public void scrollingPastTheLastMemberEndsLoading() {
        ToeUser owner = logIn(signUp("manager"));
        ActivityManageUsers members = openFromPanel(owner, signUp("ann"));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.list_group_members);
        waitUntil(() -> rowOf(list, owner.getUserName()) != null);

        list.smoothScrollBy(0, 100);
        assertEquals(View.VISIBLE, members.findViewById(R.id.progressBar).getVisibility());
        waitUntil(() -> members.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
