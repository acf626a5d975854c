package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFriendsUserTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void myFriendsAreListedSearchedAndUnfriended() {
        ToeUser me = logIn(signUp("popular"));
        List<ToeUser> friends = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            friends.add(befriend(me, signUp(i % 2 == 0 ? "even" : "odd")));
        }
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        waitUntil(() -> names(list).size() == 12);

        ((EditText) screen.findViewById(R.id.autoCompleteSearch)).setText("odd");
        waitUntil(() -> names(list).size() == 6 && names(list).stream().allMatch(name -> name.startsWith("odd")));

        ToeUser gone = friends.get(1);
        click(row(list, gone).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_bttn));
        answer(true);
        waitUntil(() -> names(list).size() == 5);
        assertTrue(!names(list).contains(gone.getUserName()));
        assertEquals("4", await(server.getFriendProfileInBackground(me.getUserName(), gone.getUserName(),
                me.getAccessToken())).getRelationStatusId());
    }

    @Test
    public void theRowMenuFlagsBlocksAndBans() {
        ToeUser me = signUp("moderating");
        ToeServer.setModerator(me.getUserName(), true);
        logIn(await(server.loginInBackground(me.getUserName(), me.getPassword(), me.getSerialNo())));
        ToeUser flagged = befriend(me, signUp("rowflagged"));
        ToeUser blocked = befriend(me, signUp("rowblocked"));
        ToeUser banned = befriend(me, signUp("rowbanned"));
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        waitUntil(() -> names(list).size() == 3);

        click(row(list, flagged).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.flag_unFlag_friend_bttn));
        answer(true);
        waitUntil(() -> profile(me, flagged).isFlagged());
        click(row(list, flagged).findViewById(R.id.user_more_imageView));
        assertEquals(screen.getString(R.string.un_flag_user_profile_btn),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.flag_unFlag_friend_bttn)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(row(list, blocked).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.block_friend_bttn));
        answer(true);
        waitUntil(() -> !names(list).contains(blocked.getUserName()));
        assertEquals("-5", profile(me, blocked).getRelationStatusId());

        click(row(list, banned).findViewById(R.id.user_more_imageView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ban_friend_bttn));
        answer(true);
        String done = screen.getString(R.string.banned_user_success);
        waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(flagged.getUserName()), names(list));
    }

    @Test
    public void aRowOpensTheProfileAndAChangedFriendReloads() {
        ToeUser me = logIn(signUp("opening"));
        ToeUser friend = befriend(me, signUp("opened"));
        ToeUser other = befriend(me, signUp("stays"));
        ActivityFriendsUser screen = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_friends);
        waitUntil(() -> names(list).size() == 2);

        click(row(list, friend));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(friend.getUserName(), shadowOf(screen).getNextStartedActivity()
                .getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));

        click(row(list, friend).findViewById(R.id.user_profile_bttn));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        await(server.deleteFriendInBackground(me.getUserName(), friend.getUserName(), me.getAccessToken()));
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK,
                new Intent(opened).putExtra(ActivityViewFriendProfile.IS_USER_CHANGED, true));
        waitUntil(() -> names(list).equals(Collections.singletonList(other.getUserName())));
    }

    private Profile profile(ToeUser me, ToeUser other) {
        return await(server.getFriendProfileInBackground(me.getUserName(), other.getUserName(), me.getAccessToken()));
    }

    private ToeUser befriend(ToeUser me, ToeUser friend) {
        await(server.sendFriendRequestInBackground("00", friend.getUserName(), me.getUserName(), friend.getAccessToken()));
        await(server.acceptFriendRequestInBackground(me.getUserName(), friend.getUserName(), me.getAccessToken()));
        return friend;
    }

    private static List<String> names(ListView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.friend_user_username)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, ToeUser user) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.friend_user_username)).getText().toString().equals(user.getUserName())) {
                return row;
            }
        }
        return null;
    }

    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static void answer(boolean yes) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }
}
