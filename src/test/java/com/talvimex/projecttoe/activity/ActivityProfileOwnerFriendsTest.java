package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityProfileOwnerFriendsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aUsersFriendsAreAddedOrOpened() {
        ToeUser me = logIn(signUp("visitor"));
        ToeUser owner = signUp("host");
        ToeUser stranger = befriend(owner, signUp("hostfriend"));
        ToeUser leaving = befriend(owner, signUp("hostleaving"));
        befriend(owner, me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileOwnerFriends.class);
        intent.putExtra("profile_username", owner.getUserName());
        ActivityProfileOwnerFriends screen = Robolectric.buildActivity(ActivityProfileOwnerFriends.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list_group_members);
        waitUntil(() -> row(list, stranger) != null && row(list, leaving) != null && row(list, me) != null);
        assertEquals(View.GONE, row(list, me).findViewById(R.id.quick_add_user_bttn).getVisibility());

        click(row(list, stranger).findViewById(R.id.quick_add_user_bttn));
        String sent = screen.getString(R.string.send_friend_request_success_msg);
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", await(server.getFriendProfileInBackground(me.getUserName(), stranger.getUserName(),
                me.getAccessToken())).getRelationStatusId());

        click(row(list, leaving).findViewById(R.id.network_user_layout));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(leaving.getUserName(), opened.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
        await(server.deleteFriendInBackground(leaving.getUserName(), owner.getUserName(), leaving.getAccessToken()));
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, opened);
        waitUntil(() -> row(list, leaving) == null);
        assertNull(row(list, leaving));
    }

    private ToeUser befriend(ToeUser me, ToeUser friend) {
        await(server.sendFriendRequestInBackground("00", friend.getUserName(), me.getUserName(), friend.getAccessToken()));
        await(server.acceptFriendRequestInBackground(me.getUserName(), friend.getUserName(), me.getAccessToken()));
        return friend;
    }

    private static View row(RecyclerView list, ToeUser user) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.network_user_username)).getText().toString().equals(user.getUserName())) {
                return row;
            }
        }
        return null;
    }
}
