/*
 * Tests the chat tab of ActivityUserTabs under Robolectric against the controller's Layer client.
 * Each test logs a user in, opens the tabs at position 3 or through the login screen, and waits
 * for Layer authentication. It feeds messages in with receiveMessage, then checks the conversation
 * rows, the empty view, the chat badge, the screen that opens on a click and the long-press
 * dialogs. rows and rowOf read the RecyclerView as text, and choose drives the option dialog and
 * then its confirmation.
 */
package com.talvimex.projecttoe.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FragmentTabChatTest extends ToeTestBase {

    /**
     * Position 3 in NEW_TAB_POSITION_INFO opens the tabs on the chat tab; setup carries the
     * activity through create, start and resume.
     */
    private static ActivityUserTabs openChatTab() {
        return Robolectric.buildActivity(ActivityUserTabs.class,
                new Intent().putExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 3)).setup().get();
    }

    /**
     * The rows as shown, "title: last message".
     */
    private static List<String> rows(RecyclerView list) {
        // The list is laid out first so that its child views match the adapter's current items;
        // only rows that were laid out are read.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Child 0 of a row is read as the title and child 1 as the last message, giving, for
            // example, "ann…: hello".
            rows.add(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static View rowOf(RecyclerView list, String shown) {
        // The text must match a whole row exactly; otherwise indexOf gives -1 and no child is
        // found.
        return list.getChildAt(rows(list).indexOf(shown));
    }

    @Test
    public void signsInToLayerAndListsTheChats() {
        ToeUser me = logIn(signUp("chat"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        makeFriends(me, ann);
        makeFriends(bob, me);
        LayerClient layerClient = controller().layerClient;
        ActivityUserTabs tabs = openChatTab();
        RecyclerView list = tabs.findViewById(R.id.conversationslist);

        // Both conditions are awaited, so the empty view is not judged while the list is still
        // loading.
        waitUntil(() -> layerClient.isAuthenticated() && tabs.findViewById(R.id.conversation_list_Loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.empty_chats_view).getVisibility());

        // receiveMessage takes the sender, the text and then the recipients; one recipient makes a
        // one-to-one chat.
        layerClient.receiveMessage(ann.getUserName(), "hello", me.getUserName());
        layerClient.receiveMessage(bob.getUserName(), "hi there", me.getUserName());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The rows are compared as sets because the test does not fix their order.
        assertEquals(new HashSet<>(Arrays.asList(bob.getUserName() + ": hi there", ann.getUserName() + ": hello")),
                new HashSet<>(rows(list)));
        assertEquals(View.GONE, tabs.findViewById(R.id.empty_chats_view).getVisibility());

        rowOf(list, ann.getUserName() + ": hello").performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMessages.class.getName(), opened.getComponent().getClassName());
        // The started ActivityMessages carries the id of Ann's conversation in the
        // "layer-conversation-id" extra.
        assertEquals(layerClient.getConversationsWithParticipants(ann.getUserName()).get(0).getId(),
                opened.getParcelableExtra("layer-conversation-id"));
    }

    @Test
    public void aUserWithUnreadChatsSeesThemAndTheirCountOnLogIn() {
        // The user is only signed up, not logged in, so both messages are waiting before the login
        // screen is used.
        ToeUser me = signUp("chat");
        LayerClient layerClient = controller().layerClient;
        layerClient.receiveMessage(signUp("ann").getUserName(), "hello", me.getUserName());
        layerClient.receiveMessage(signUp("bob").getUserName(), "hi", me.getUserName());
        ActivityUserTabs tabs = logInThroughLoginScreen(me);

        // The badge shows 2, one for each chat with unread messages.
        waitUntil(() -> "2".contentEquals(ActivityUserTabs.chatBadge.getText()) && ActivityUserTabs.chatBadge.isShown());
        assertEquals(2, ((RecyclerView) tabs.findViewById(R.id.conversationslist)).getAdapter().getItemCount());
        assertEquals(View.GONE, tabs.findViewById(R.id.empty_chats_view).getVisibility());
    }

    @Test
    public void aFailedIdentityTokenIsToldAndChatStaysSignedOut() {
        ToeUser me = signUp("chat");
        // An invalid access token makes the identity token step fail, so the tab shows a toast and
        // Layer stays unauthenticated.
        me.setAccessToken("expired");
        logIn(me);
        openChatTab();

        waitUntil(() -> ShadowToast.showedToast("Could not connect to chat"));
        assertFalse(controller().layerClient.isAuthenticated());
    }

    @Test
    public void theChatBadgeCountsChatsWithUnreadMessages() {
        ToeUser me = logIn(signUp("chat"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        makeFriends(me, ann);
        makeFriends(me, bob);
        LayerClient layerClient = controller().layerClient;
        openChatTab();
        waitUntil(layerClient::isAuthenticated);

        layerClient.receiveMessage(ann.getUserName(), "hello", me.getUserName());
        layerClient.receiveMessage(bob.getUserName(), "hi", me.getUserName());
        // Bob sends two messages and Ann one, yet the badge counts chats: 2, not 3.
        layerClient.receiveMessage(bob.getUserName(), "are you there?", me.getUserName());
        waitUntil(() -> "2".contentEquals(ActivityUserTabs.chatBadge.getText()) && ActivityUserTabs.chatBadge.isShown());

        Conversation bobChat = layerClient.getConversationsWithParticipants(bob.getUserName()).get(0);
        // Opening and then pausing the messages screen for Bob's chat leaves only Ann's chat
        // unread, so the badge drops to 1.
        Robolectric.buildActivity(ActivityMessages.class, new Intent().putExtra("layer-conversation-id", bobChat.getId()))
                .setup().pause();
        waitUntil(() -> "1".contentEquals(ActivityUserTabs.chatBadge.getText()));
    }

    @Test
    public void longPressDeletesAChatOrLeavesAGroupChat() {
        ToeUser me = logIn(signUp("chat"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        makeFriends(me, ann);
        LayerClient layerClient = controller().layerClient;
        ActivityUserTabs tabs = openChatTab();
        RecyclerView list = tabs.findViewById(R.id.conversationslist);
        waitUntil(layerClient::isAuthenticated);
        layerClient.receiveMessage(ann.getUserName(), "just us", me.getUserName());
        // Adding Bob as a second recipient makes a group chat, which offers "Leave group" instead
        // of "Delete".
        layerClient.receiveMessage(ann.getUserName(), "all of us", me.getUserName(), bob.getUserName());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        rowOf(list, ann.getUserName() + ": just us").performLongClick();
        choose("Delete");
        assertEquals("Chat deleted", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // After the delete only the group chat remains, at child 0.
        list.getChildAt(0).performLongClick();
        choose("Leave group");
        assertEquals("You left the group chat", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.empty_chats_view).getVisibility());
        // Leaving also removes the conversation from the client, not just from the list.
        assertEquals(0, layerClient.getConversations().size());
    }

    /**
     * Picks the option in the options dialog, then Yes in the confirmation.
     */
    private static void choose(String option) {
        // The latest dialog is the options list; its first item must be the expected option, and
        // that item is clicked by position 0.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(option, options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        // The code waits until a new dialog, the confirmation, has replaced the options before
        // pressing its positive button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != options);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
    }
}
