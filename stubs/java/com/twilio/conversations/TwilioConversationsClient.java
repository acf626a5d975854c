// Stand-in for Twilio Conversations: a calling client known by the identity in its access token.
// Clients that listen in this process can invite each other; an invite to an identity that no
// client listens as fails with error 106. Callbacks run on the main thread.
package com.twilio.conversations;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.twilio.common.AccessManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwilioConversationsClient {
    public interface Listener {
        void onStartListeningForInvites(TwilioConversationsClient client);

        void onStopListeningForInvites(TwilioConversationsClient client);

        void onFailedToStartListening(TwilioConversationsClient client, TwilioConversationsException e);

        void onIncomingInvite(TwilioConversationsClient client, IncomingInvite invite);

        void onIncomingInviteCancelled(TwilioConversationsClient client, IncomingInvite invite);
    }

    private static final CopyOnWriteArrayList<TwilioConversationsClient> listening = new CopyOnWriteArrayList<>();
    private static Context appContext;

    private final AccessManager accessManager;
    final Listener listener;
    private AudioOutput audioOutput = AudioOutput.SPEAKERPHONE;

    private TwilioConversationsClient(AccessManager accessManager, Listener listener) {
        this.accessManager = accessManager;
        this.listener = listener;
    }

    /**
     * The level is ignored in this stub, while the Twilio SDK uses it to set how much the SDK
     * itself logs.
     */
    public static void setLogLevel(LogLevel level) {
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static TwilioConversationsClient create(AccessManager accessManager, Listener listener) {
        return new TwilioConversationsClient(accessManager, listener);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    String getIdentity() {
        return accessManager.getIdentity();
    }

    /**
     * Fails with error 103 while the access token is expired.
     */
    public void listen() {
        if (accessManager.isExpired()) {
            final TwilioConversationsException e = new TwilioConversationsException(103, "Access token expired");
            post(() -> listener.onFailedToStartListening(this, e));
            return;
        }
        listening.addIfAbsent(this);
        post(() -> listener.onStartListeningForInvites(this));
    }

    public void unlisten() {
        listening.remove(this);
        post(() -> listener.onStopListeningForInvites(this));
    }

    public boolean isListening() {
        return listening.contains(this);
    }

    public void setAudioOutput(AudioOutput audioOutput) {
        this.audioOutput = audioOutput;
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(audioOutput == AudioOutput.SPEAKERPHONE);
    }

    public AudioOutput getAudioOutput() {
        return audioOutput;
    }

    public OutgoingInvite inviteToConversation(Set<String> participants, LocalMedia localMedia, ConversationCallback callback) {
        OutgoingInvite invite = new OutgoingInvite(this, localMedia, callback);
        // Only the first listening client, other than this one, whose identity is in participants
        // is rung, and the rest of the set is ignored, whereas the Twilio SDK invites every
        // identity in the set.
        for (TwilioConversationsClient callee : listening) {
            if (callee != this && participants.contains(callee.getIdentity())) {
                invite.ring(callee);
                return invite;
            }
        }
        invite.fail(106, "Participant not available");
        return invite;
    }
}
