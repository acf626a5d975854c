/*
 * Robolectric tests of ActivitySelectParticipants, the friend picker for group chats.
 * signInWithFriends makes the friendships, loads them into the participant provider, waits until
 * the provider holds one identity per friend, and only then signs in to Layer, so the picker has
 * its list before a test opens it. check walks the picker's view tree and clicks each checkbox
 * labelled with a name. The tests then inspect the intent the picker starts: a new group chat in
 * mode 1, or an existing chat by its id in mode 0. They also check that the picker refuses an
 * empty selection.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityFriendsUser;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySelectParticipantsTest extends ToeTestBase {

    /**
     * Signs in to Layer and loads the friends the picker offers, as the chat tab does.
     */
    private static LayerClient signInWithFriends(ToeUser me, ToeUser... friends) {
        for (ToeUser friend : friends) {
            makeFriends(me, friend);
        }
        // The provider is taken from the application's object graph, and its friends list is
        // loaded explicitly before the wait below.
        ToeParticipantProvider provider = ((ApplicationToe) RuntimeEnvironment.getApplication()).getObjectGraph()
                .get(ToeParticipantProvider.class);
        provider.getUserFriendsList();
        // The wait ends only when the provider's identities number exactly the friends passed in.
        waitUntil(() -> provider.getIdentities().size() == friends.length);
        return signInToLayer(me);
    }

    private static void check(View view, String name) {
        // contentEquals is used because getText returns a CharSequence. Every matching checkbox in
        // the tree is clicked, so two boxes with the same label would both toggle.
        if (view instanceof CheckBox && name.contentEquals(((CheckBox) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), name);
            }
        }
    }

    @Test
    public void startsAGroupChatWithTheChosenFriends() {
        ToeUser me = logIn(signUp("pick"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        signInWithFriends(me, ann, bob, signUp("cid"));
        ActivityFriendsUser friends = Robolectric.buildActivity(ActivityFriendsUser.class).setup().get();
        // The friends screen's menu starts the picker, and openStarted builds that started
        // activity.
        shadowOf(friends).clickMenuItem(R.id.action_start_group_chat_conversation);
        ActivitySelectParticipants picker = openStarted(ActivitySelectParticipants.class);

        check(picker.findViewById(R.id.conversation_launcher), ann.getUserName());
        check(picker.findViewById(R.id.conversation_launcher), bob.getUserName());
        // Ann and Bob are picked but not Cid, so only the two chosen names may be passed on.
        shadowOf(picker).clickMenuItem(R.id.action_start_group_conversation);

        Intent messages = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActivityMessages.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.getBooleanExtra("conversation.new", false));
        // Compared as sets, since the participant order in the extra is not checked.
        assertEquals(new HashSet<>(Arrays.asList(ann.getUserName(), bob.getUserName())),
                new HashSet<>(Arrays.asList(messages.getStringArrayExtra("participantsPicker-ids"))));
        assertEquals(1, messages.getIntExtra("conversation-mode", 0));
        // The picker finishes after handing off to the messages screen.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void opensTheExistingChatOrAsksForParticipants() {
        ToeUser me = logIn(signUp("pick"));
        ToeUser ann = signUp("ann");
        LayerClient layerClient = signInWithFriends(me, ann, signUp("bob"));
        layerClient.receiveMessage(ann.getUserName(), "hello", me.getUserName());
        // Mode 1 is passed in, so the mode 0 in the result below is what the picker set for an
        // existing chat.
        ActivitySelectParticipants picker = Robolectric.buildActivity(ActivitySelectParticipants.class,
                new Intent().putExtra("conversation-mode", 1)).setup().get();

        shadowOf(picker).clickMenuItem(R.id.action_start_group_conversation);
        // With nothing selected, the picker shows a toast, starts nothing and stays open.
        assertEquals("Conversation cannot be created without participants", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        check(picker.findViewById(R.id.conversation_launcher), ann.getUserName());
        shadowOf(picker).clickMenuItem(R.id.action_start_group_conversation);
        Intent messages = shadowOf(picker).getNextStartedActivity();
        // Ann already has a conversation from the received message, so choosing her alone opens it
        // by its Layer id instead of making a new one.
        assertEquals(layerClient.getConversationsWithParticipants(ann.getUserName()).get(0).getId(),
                messages.getParcelableExtra("layer-conversation-id"));
        assertEquals(0, messages.getIntExtra("conversation-mode", 1));
    }
}
