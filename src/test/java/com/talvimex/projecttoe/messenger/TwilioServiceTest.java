/*
 * Checks TwilioService, the service that listens for video calls for the logged-in user, and holds
 * helpers the other call tests share. logInWithCalls starts the service and waits until its static
 * client listens. party adds another user with a listening client of its own, kept in a static
 * list. Without camera permission an incoming call starts the prompt activity; with it the service
 * shows a notification that has a Reject action. hangUpEveryone runs after each test because the
 * clients, the invite and the conversation all sit in statics.
 */
package com.talvimex.projecttoe.messenger;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivitySettings;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.twilio.common.AccessManager;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.OutgoingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwilioServiceTest extends ToeTestBase {

    /**
     * Another user with a calling client of their own in this process. It records the invites it
     * gets and the outcome of the calls it makes.
     */
    static class Party implements TwilioConversationsClient.Listener, ConversationCallback, LocalMedia.Listener {
        final ToeUser user;
        final String name;
        final TwilioConversationsClient client;
        final List<IncomingInvite> invites = new ArrayList<>();
        /**
         * Set by onConversation for each call this party makes or accepts, with error holding the
         * failure if there is one.
         */
        Conversation conversation;
        TwilioConversationsException error;

        /**
         * Gets a calling token for the user from the app server and creates a client with it. It
         * then blocks until the client listens, so invites sent right after construction reach it.
         */
        Party(ToeUser user) {
            this.user = user;
            name = user.getUserName();
            String token = await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                    .getTwilioAccessTokenInBackground(user.getUserName(), user.getAccessToken())).getToken();
            client = TwilioConversationsClient.create(new AccessManager(RuntimeEnvironment.getApplication(), token, null), this);
            client.listen();
            waitUntil(client::isListening);
        }

        /**
         * Builds fresh media with one video track, made with a null argument, for each outgoing or
         * accepted call.
         */
        LocalMedia media() {
            LocalMedia media = new LocalMedia(this);
            media.addLocalVideoTrack(new LocalVideoTrack(null));
            return media;
        }

        OutgoingInvite call(String callee) {
            // The party is its own callback, so the outcome of the call lands in conversation or
            // error.
            return client.inviteToConversation(Collections.singleton(callee), media(), this);
        }

        void accept() {
            // Accepts the newest invite. With an empty list, get(-1) throws, so callers wait for
            // an invite first.
            invites.get(invites.size() - 1).accept(media(), this);
        }

        @Override
        public void onConversation(Conversation conversation, TwilioConversationsException e) {
            this.conversation = conversation;
            error = e;
        }

        @Override
        public void onIncomingInvite(TwilioConversationsClient client, IncomingInvite invite) {
            // Invites are only ever appended, so the size counts every invite the party has had.
            invites.add(invite);
        }

        /**
         * The remaining listener callbacks are required by the interfaces and do nothing here.
         */
        @Override
        public void onStartListeningForInvites(TwilioConversationsClient client) {
        }

        @Override
        public void onStopListeningForInvites(TwilioConversationsClient client) {
        }

        @Override
        public void onFailedToStartListening(TwilioConversationsClient client, TwilioConversationsException e) {
        }

        @Override
        public void onIncomingInviteCancelled(TwilioConversationsClient client, IncomingInvite invite) {
        }

        @Override
        public void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack videoTrack) {
        }

        @Override
        public void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack videoTrack) {
        }

        @Override
        public void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack videoTrack, TwilioConversationsException e) {
        }
    }

    /**
     * Holds every party created in a test, and is emptied by hangUpEveryone after their clients
     * stop listening.
     */
    static final List<Party> parties = new ArrayList<>();

    /**
     * Kept so a test can destroy the service itself, as the logout test does.
     */
    static ServiceController<TwilioService> service;

    /**
     * Logs the user in and starts the calling service for them, as the app does once the news feed
     * has loaded.
     */
    static ToeUser logInWithCalls(String name) {
        ToeUser me = logIn(signUp(name));
        controller().updateSessionState(SessionState.LoggedIn);
        service = Robolectric.buildService(TwilioService.class).create().startCommand(0, 1);
        // The service sets up its static client only after starting, so the test waits for both
        // the client and its listening state.
        waitUntil(() -> TwilioService.conversationsClient != null && TwilioService.conversationsClient.isListening());
        return me;
    }

    static Party party(String name) {
        Party party = new Party(signUp(name));
        parties.add(party);
        return party;
    }

    static void grantCameraAndMicrophone() {
        // With both permissions granted, an incoming call shows a notification instead of starting
        // the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void endCalls() {
        hangUpEveryone();
    }

    /**
     * The calling clients and the call state live in statics, which outlast a test.
     */
    static void hangUpEveryone() {
        for (Party party : parties) {
            party.client.unlisten();
        }
        parties.clear();
        // The service client is unlistened before it is nulled, and the invite and conversation
        // are cleared, so no call state reaches the next test.
        if (TwilioService.conversationsClient != null) {
            TwilioService.conversationsClient.unlisten();
            TwilioService.conversationsClient = null;
        }
        TwilioService.invite = null;
        TwilioService.conversation = null;
    }

    @Test
    public void theNewsFeedStartsCallsWhenTheServerHasThemOn() {
        // Opening the tabs for a new user is enough; the wait passes once any started service
        // intent names TwilioService.
        openTabs(signUp("feed"));

        waitUntil(() -> {
            for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                // Started intents without a component are skipped before their class name is read.
                if (started.getComponent() != null && TwilioService.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anIncomingCallIsNotifiedAndRejectedFromTheNotification() throws Exception {
        ToeUser me = logInWithCalls("callee");
        grantCameraAndMicrophone();
        Party ann = party("ann");

        ann.call(me.getUserName());
        waitUntil(() -> shownNotifications().size() == 1);
        Notification call = shownNotifications().get(0);
        // The notification shows "Incoming video call" with the caller's name, its first action is
        // Reject, and its channel is named "Video calls".
        assertEquals("Incoming video call", call.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ann.name, call.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Reject", call.actions[0].title.toString());
        assertEquals("Video calls", ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(call.getChannelId()).getName());

        // Sending the Reject action rejects the invite, giving the caller code 107, and removes
        // the notification.
        call.actions[0].actionIntent.send();
        waitUntil(() -> ann.error != null);
        assertEquals(107, ann.error.getErrorCode());
        assertTrue(shownNotifications().isEmpty());
    }

    @Test
    public void withoutCameraThePromptOpensAndACancelledCallLeavesNoNotification() {
        ToeUser me = logInWithCalls("callee");
        Party ann = party("ann");

        OutgoingInvite ringing = ann.call(me.getUserName());
        // Without camera permission, the invite starts the prompt activity directly.
        assertEquals(ActivityTwilioIncomingCall.class.getName(), nextStarted().getComponent().getClassName());
        ringing.cancel();

        grantCameraAndMicrophone();
        ringing = ann.call(me.getUserName());
        waitUntil(() -> shownNotifications().size() == 1);
        ringing.cancel();
        // Cancelling a notified call removes the notification and starts no activity.
        waitUntil(() -> shownNotifications().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterLogOutTheOldUsersCallsNoLongerRingAndTheNextUsersDo() {
        ToeUser ann = logInWithCalls("ann");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_logout_button));
        // Confirming the logout dialog starts an activity, taken off the queue here, and stops
        // TwilioService.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        nextStarted();
        assertEquals(TwilioService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        service.destroy(); // as the system does once the service is stopped

        Party caller = party("caller");
        caller.call(ann.getUserName());
        waitUntil(() -> caller.error != null);
        // After logout the old user's calls fail with code 106, while a newly logged-in user's
        // service starts the prompt.
        assertEquals(106, caller.error.getErrorCode());
        ToeUser bob = logInWithCalls("bob");
        caller.call(bob.getUserName());
        assertEquals(ActivityTwilioIncomingCall.class.getName(), nextStarted().getComponent().getClassName());
    }
}
