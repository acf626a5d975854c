/*
 * Robolectric tests of chats that run on a LayerClient signed in through ToeTestBase. Incoming
 * messages are made with receiveMessage, and the screen is opened by intent extras. shown reads
 * the laid-out list rows as "sender: text", and send types into the input and taps send. The first
 * test checks that read and sent messages survive destroying and reopening ActivityMessages. The
 * second checks that a new chat exists only after a non-blank first message. The third drives the
 * friends and search lists with tapRow to check whether a tap opens a chat or a profile.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityFriendsUser;
import com.talvimex.projecttoe.activity.ActivitySearchUsers;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityMessagesTest extends ToeTestBase {

    /**
     * The messages on screen, "sender: text", oldest first.
     */
    static List<String> shown(ActivityMessages screen) {
        ListView list = screen.findViewById(R.id.messages_list);
        // The list is laid out first so its child views exist; only rows laid out as children are
        // read.
        layOut(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.message_sender)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.message_body)).getText());
        }
        return shown;
    }

    static void send(ActivityMessages screen, String text) {
        ((EditText) screen.findViewById(R.id.message_text)).setText(text);
        screen.findViewById(R.id.send_message_btn).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void readsAndSendsMessagesThatStayAfterReopening() {
        ToeUser me = logIn(signUp("msg"));
        String ann = signUp("ann").getUserName();
        // The Layer client is signed in as this user, so received messages land in this user's
        // conversations.
        LayerClient layerClient = signInToLayer(me);
        layerClient.receiveMessage(ann, "hello", me.getUserName());
        layerClient.receiveMessage(ann, "how are you?", me.getUserName());
        Conversation chat = layerClient.getConversationsWithParticipants(ann).get(0);
        // Opens the existing conversation by its id, the same extra the friends list passes for a
        // friend with a chat.
        Intent open = new Intent().putExtra("layer-conversation-id", chat.getId());

        ActivityController<ActivityMessages> first = Robolectric.buildActivity(ActivityMessages.class, open).setup();
        // The title is the other participant's name, and opening the chat brings its unread count
        // to zero.
        assertEquals(ann, first.get().getTitle().toString());
        assertEquals(Arrays.asList(ann + ": hello", ann + ": how are you?"), shown(first.get()));
        assertEquals(0, (int) chat.getTotalUnreadMessageCount());

        send(first.get(), "fine, thanks");
        // The input is cleared once the message is sent.
        assertEquals("", ((EditText) first.get().findViewById(R.id.message_text)).getText().toString());
        assertEquals(me.getUserName() + ": fine, thanks", shown(first.get()).get(2));
        // The first screen is fully torn down, so the rebuilt screen must load all three messages
        // from the conversation rather than from screen state.
        first.pause().stop().destroy();

        ActivityMessages again = Robolectric.buildActivity(ActivityMessages.class, open).setup().get();
        assertEquals(Arrays.asList(ann + ": hello", ann + ": how are you?", me.getUserName() + ": fine, thanks"), shown(again));
    }

    @Test
    public void aNewChatIsMadeWithItsFirstMessage() {
        ToeUser me = logIn(signUp("msg"));
        String ann = signUp("ann").getUserName();
        String bob = signUp("bob").getUserName();
        LayerClient layerClient = signInToLayer(me);
        // Extras for a chat that does not exist yet: two participants, the new flag, and mode 1.
        ActivityMessages screen = Robolectric.buildActivity(ActivityMessages.class, new Intent()
                .putExtra("participantsPicker-ids", new String[]{ann, bob})
                .putExtra("conversation.new", true)
                .putExtra("conversation-mode", 1)).setup().get();

        // A message of spaces only is not sent, and no conversation is created.
        send(screen, "   ");
        assertTrue(layerClient.getConversations().isEmpty());

        send(screen, "hi both");
        assertEquals(Arrays.asList(me.getUserName() + ": hi both"), shown(screen));
        // The first real message creates the conversation with both participants, and that
        // conversation holds exactly that message.
        Conversation chat = layerClient.getConversationsWithParticipants(ann, bob).get(0);
        assertEquals(1, chat.getMessages().size());
    }

    /**
     * Taps the row of the list that shows the text.
     */
    private static void tapRow(ListView list, String text) {
        layOut(list);
        // Each laid-out row is searched for a view showing the text, and the first row that has
        // one is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // No row shows the text, so the test fails with the text it looked for.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void friendsOpenTheirChatAndOthersTheirProfile() {
        ToeUser me = logIn(signUp("msg"));
        ToeUser annUser = signUp("ann");
        ToeUser bob = signUp("bob");
        String ann = annUser.getUserName();
        String cid = signUp("cid").getUserName();
        makeFriends(me, annUser);
        // Bob's friendship is made from his side, and he has no chat with this user; Ann is a
        // friend with one incoming message.
        makeFriends(bob, me);
        LayerClient layerClient = signInToLayer(me);
        layerClient.receiveMessage(ann, "hello", me.getUserName());
        ActivityFriendsUser friends = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        ListView friendsList = friends.findViewById(R.id.list_friends);
        waitUntil(() -> friendsList.getAdapter() != null && friendsList.getAdapter().getCount() == 2);

        // A friend who already has a conversation opens it by its Layer id.
        tapRow(friendsList, ann);
        assertEquals(layerClient.getConversationsWithParticipants(ann).get(0).getId(),
                nextStarted().getParcelableExtra("layer-conversation-id"));
        // A friend with no conversation opens a new chat screen with just that friend as
        // participant.
        tapRow(friendsList, bob.getUserName());
        Intent newChat = nextStarted();
        assertEquals(ActivityMessages.class.getName(), newChat.getComponent().getClassName());
        assertArrayEquals(new String[]{bob.getUserName()}, newChat.getStringArrayExtra("participantsPicker-ids"));

        // Cid is not a friend; the search lists him and tapping his row opens his profile instead
        // of a chat.
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        ((EditText) search.findViewById(R.id.autoCompleteSearch)).setText(cid);
        ListView found = search.findViewById(R.id.list_search_result);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        tapRow(found, cid);
        Intent profile = nextStarted();
        assertEquals(ActivityViewFriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(cid, profile.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }
}
