/*
 * Checks the video call screen from the caller's side. Each test starts the calling service for a
 * logged-in caller and adds one party that answers, rejects or ignores the invite. The screen is
 * opened from a chat's call menu or directly with a "friendName" extra. The test then drives
 * hang-up, mute, video, rotation and headset broadcasts. Results are read from toasts, button
 * icons, the participant container, the AudioManager mode and the server's notifications.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.twilio.conversations.AudioOutput;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityVideoCallTest extends ToeTestBase {

    @After
    public void endCalls() {
        TwilioServiceTest.hangUpEveryone();
    }

    /**
     * Opens the call screen directly, skipping the chat, with the person to call in the
     * "friendName" extra.
     */
    private static ActivityVideoCall call(String friendName) {
        return Robolectric.buildActivity(ActivityVideoCall.class, new Intent().putExtra("friendName", friendName)).setup().get();
    }

    /**
     * Returns the drawable resource id that a floating action button's icon was created from, so
     * tests can compare icon swaps against resource ids.
     */
    private static int icon(ActivityVideoCall screen, int button) {
        return shadowOf(((FloatingActionButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callsAFriendFromTheChatAndTalks() {
        ToeUser me = TwilioServiceTest.logInWithCalls("caller");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        LayerClient layerClient = signInToLayer(me);
        // The message from ann creates a Layer conversation with her, whose id the chat screen is
        // opened with.
        layerClient.receiveMessage(ann.name, "call me", me.getUserName());
        ActivityMessages chat = Robolectric.buildActivity(ActivityMessages.class, new Intent()
                .putExtra("layer-conversation-id", layerClient.getConversationsWithParticipants(ann.name).get(0).getId())).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_call);
        // The call menu item opens a dialog, and its video option starts the call screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_video).performClick();
        ActivityVideoCall screen = openStarted(ActivityVideoCall.class);
        assertEquals(ann.name, text(screen, R.id.callee_name));
        // While the call is still ringing, the main button already shows the end-call icon.
        assertEquals(R.drawable.ic_call_end_white, icon(screen, R.id.call_action_fab));

        waitUntil(() -> ann.invites.size() == 1);
        assertEquals(me.getUserName(), ann.invites.get(0).getInviter());
        ann.accept();
        // Once ann accepts, her view becomes the one child of the participant container and the
        // callee label is hidden.
        waitUntil(() -> ((ViewGroup) screen.findViewById(R.id.participantContainer)).getChildCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.callee_linearLayout).getVisibility());

        // After one click each, the mute button shows the mic-off icon and the local video button
        // the videocam icon.
        screen.findViewById(R.id.mute_action_fab).performClick();
        assertEquals(R.drawable.ic_mic_off_black, icon(screen, R.id.mute_action_fab));
        screen.findViewById(R.id.local_video_action_fab).performClick();
        assertEquals(R.drawable.ic_videocam_black, icon(screen, R.id.local_video_action_fab));
        // The camera flip is only clicked, with nothing asserted after it.
        shadowOf(screen).clickMenuItem(R.id.action_camera_flip);

        screen.findViewById(R.id.call_action_fab).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Call ended", ShadowToast.getTextOfLatestToast());
        // Ending the call must put the audio mode back to MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, audioMode(screen));
    }

    /**
     * Reads the mode from the system AudioManager, which is MODE_IN_COMMUNICATION while a call is
     * connected.
     */
    private static int audioMode(ActivityVideoCall screen) {
        return ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getMode();
    }

    @Test
    public void aFriendHangingUpEndsTheCallAndGivesTheAudioBack() {
        TwilioServiceTest.logInWithCalls("caller");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ActivityVideoCall screen = call(ann.name);
        waitUntil(() -> ann.invites.size() == 1);
        ann.accept();
        waitUntil(() -> ann.conversation != null && TwilioService.conversation != null);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode(screen));

        // Ann disconnecting her side must close the screen just as the local hang-up does.
        ann.conversation.disconnect();
        waitUntil(screen::isFinishing);
        assertEquals("Call ended", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.MODE_NORMAL, audioMode(screen));
    }

    @Test
    public void aDeclinedUnavailableOrUnansweredCallIsTold() {
        ToeUser me = TwilioServiceTest.logInWithCalls("caller");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ActivityVideoCall screen = call(ann.name);
        waitUntil(() -> ann.invites.size() == 1);

        ann.invites.get(0).reject();
        waitUntil(screen::isFinishing);
        // A rejected invite shows the callee's name followed by " declined the call". Ann later
        // gets a type "22" notification added by the caller.
        assertEquals(ann.name + " declined the call", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.MODE_NORMAL, audioMode(screen));
        waitUntil(() -> !missedCalls(ann.user).isEmpty());
        assertEquals(me.getUserName(), missedCalls(ann.user).get(0).getUsernameAddedBy());

        // Bob is only signed up and has no listening client, so the screen closes with "is not
        // available".
        String bob = signUp("bob").getUserName();
        screen = call(bob);
        waitUntil(screen::isFinishing);
        assertEquals(bob + " is not available", ShadowToast.getTextOfLatestToast());

        // Cid listens but never answers. Advancing the main looper by 31 seconds must close the
        // screen with "No answer".
        screen = call(TwilioServiceTest.party("cid").name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(screen.isFinishing());
        assertEquals("No answer", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fetches the user's notifications with fixed paging arguments and drops any whose type id is
     * not "22". The call to removeIf needs the returned list to be mutable.
     */
    private static List<ToeNotification> missedCalls(ToeUser user) {
        List<ToeNotification> notifications = await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .loadNotificationsInBackground(user.getUserName(), "10", "0", "0", user.getAccessToken()));
        notifications.removeIf(n -> !"22".equals(n.getTypeId()));
        return notifications;
    }

    @Test
    public void theCallStaysWhenTheDeviceTurnsAndAHeadsetTakesItsAudio() {
        TwilioServiceTest.logInWithCalls("caller");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ActivityController<ActivityVideoCall> controller = Robolectric.buildActivity(ActivityVideoCall.class,
                new Intent().putExtra("friendName", ann.name)).setup();
        waitUntil(() -> ann.invites.size() == 1);
        ann.accept();
        waitUntil(() -> TwilioService.conversation != null);

        // Landscape is set on a copy of the current configuration, and the change is applied
        // through the same controller so the activity is recreated.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ActivityVideoCall screen = controller.configurationChange(turned).get();
        // After the turn the call goes on: the screen is not finishing, ann has still had only one
        // invite, and one participant view is in the container.
        assertFalse(screen.isFinishing());
        assertEquals(1, ann.invites.size());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.participantContainer)).getChildCount());

        // A headset plug broadcast with state 1 switches the client's audio output to HEADSET, and
        // state 0 switches it back to SPEAKERPHONE.
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitUntil(() -> TwilioService.conversationsClient.getAudioOutput() == AudioOutput.HEADSET);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitUntil(() -> TwilioService.conversationsClient.getAudioOutput() == AudioOutput.SPEAKERPHONE);
    }
}
