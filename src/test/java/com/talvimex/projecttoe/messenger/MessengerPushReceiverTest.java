/*
 * Checks the notifications that MessengerPushReceiver shows for Layer chat messages sent to the
 * logged-in user. Two messages from one sender give a single notification listing both lines. When
 * logged in, its content intent opens ActivityMessages with the Layer conversation id. Opening
 * that chat clears the notification and keeps later messages out of the notification shade. When
 * logged out, the intent opens ActivitySplash with the chat intent nested in "nextIntent".
 */
package com.talvimex.projecttoe.messenger;

import android.app.Notification;
import android.content.Intent;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessengerPushReceiverTest extends ToeTestBase {

    /**
     * The process keeps one set of chat notifications; a test starts a new process.
     */
    @Before
    public void startWithoutNotifications() throws Exception {
        // getDeclaredField finds the field whatever its access, and set(null, null) works because
        // the field is static.
        Field notifications = MessengerPushReceiver.class.getDeclaredField("notifications");
        notifications.setAccessible(true);
        notifications.set(null, null);
    }

    @Test
    public void aChatMessageIsNotifiedAndTheNotificationOpensTheChat() throws Exception {
        ToeUser me = logIn(signUp("push"));
        // The LoggedIn session state makes the notification open the chat directly.
        controller().updateSessionState(SessionState.LoggedIn);
        String ann = signUp("ann").getUserName();
        LayerClient layerClient = signInToLayer(me);

        layerClient.receiveMessage(ann, "hello", me.getUserName());
        layerClient.receiveMessage(ann, "are you there?", me.getUserName());
        // Both messages come from ann, yet only one notification appears. Its title is the sender,
        // its text the latest message, and its inbox lines each message prefixed by the sender.
        waitUntil(() -> shownNotifications().size() == 1);
        Notification shown = shownNotifications().get(0);
        assertEquals(ann, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("are you there?", shown.extras.getString(Notification.EXTRA_TEXT));
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(ann + ": hello", lines[0].toString());
        assertEquals(ann + ": are you there?", lines[1].toString());

        // Firing the content intent starts the chat with the Layer conversation id as a parcelable
        // extra.
        shown.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Conversation chat = layerClient.getConversationsWithParticipants(ann).get(0);
        assertEquals(chat.getId(), open.getParcelableExtra("layer-conversation-id"));
        ActivityMessages screen = Robolectric.buildActivity(ActivityMessages.class, open).setup().get();
        assertEquals(Arrays.asList(ann + ": hello", ann + ": are you there?"), ActivityMessagesTest.shown(screen));
        // Opening the chat removed its notification. A further message arriving while it is open
        // appears in the list without a new notification.
        assertEquals(0, shownNotifications().size());

        layerClient.receiveMessage(ann, "good to see you", me.getUserName());
        waitUntil(() -> ActivityMessagesTest.shown(screen).size() == 3);
        assertEquals(0, shownNotifications().size());
    }

    @Test
    public void loggedOutTheNotificationOpensTheChatAfterLogIn() throws Exception {
        ToeUser me = logIn(signUp("push"));
        // With the LoggedOut state, the notification goes through the splash screen, which carries
        // the chat intent to open afterwards.
        controller().updateSessionState(SessionState.LoggedOut);
        String ann = signUp("ann").getUserName();
        signInToLayer(me).receiveMessage(ann, "hello", me.getUserName());
        waitUntil(() -> shownNotifications().size() == 1);

        shownNotifications().get(0).contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
        Intent next = open.getParcelableExtra("nextIntent");
        assertEquals(ActivityMessages.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("layer-conversation-id"));
    }
}
