/*
 * Follows a friendship through the profile screen and the friends list while a Layer client is
 * signed in. Accepting ann's pending request creates one conversation with her holding one
 * message. Deleting her from the friends list removes every conversation and empties the user's
 * friend list on the server. Each step waits on the client or the adapter, since the work finishes
 * after the click returns.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The friend profile's part in chat: accepting a friend opens a chat with them, which goes when
 * the friend is removed.
 */
public class ActivityViewFriendProfileChatTest extends ToeTestBase {

    @Test
    public void acceptingAFriendMakesTheChatAndUnfriendingDeletesIt() {
        ToeUser me = logIn(signUp("prof"));
        ToeUser ann = signUp("ann");
        sendFriendRequest(ann, me);
        LayerClient layerClient = signInToLayer(me);
        ActivityViewFriendProfile profile = Robolectric.buildActivity(ActivityViewFriendProfile.class,
                new Intent().putExtra(ActivityViewFriendProfile.FRIEND_USER_NAME, ann.getUserName())).setup().get();
        // Waiting for this layout keeps the accept click below from reaching a button that is not
        // on screen yet.
        waitUntil(() -> profile.acceptDeclineLayout.isShown());

        profile.findViewById(R.id.userProfile_acceptRequest_btn).performClick();
        waitUntil(() -> layerClient.getConversationsWithParticipants(ann.getUserName()).size() == 1);
        Conversation chat = layerClient.getConversationsWithParticipants(ann.getUserName()).get(0);
        assertEquals(1, chat.getMessages().size());

        ActivityFriendsUser friends = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView list = friends.findViewById(R.id.list_friends);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A ListView has child rows only after a layout pass, so getChildAt(0) would be null
        // without it.
        layOut(list);
        list.getChildAt(0).findViewById(R.id.user_more_imageView).performClick();
        // The more icon opens a dialog holding the delete button, and the positive answer confirms
        // the deletion in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_bttn).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> layerClient.getConversations().isEmpty());
        assertEquals(0, await(new ServerApiProvider(RuntimeEnvironment.getApplication()).getUserFriendsListInBackground("10", "0", me.getUserName(), me.getAccessToken())).size());
    }
}
