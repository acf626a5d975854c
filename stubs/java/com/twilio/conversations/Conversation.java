// Stand-in for Twilio Conversations: one side of a call between two clients of this process. When
// either side disconnects, the call ends on both.
package com.twilio.conversations;

public class Conversation {
    public interface Listener {
        void onParticipantConnected(Conversation conversation, Participant participant);

        void onFailedToConnectParticipant(Conversation conversation, Participant participant, TwilioConversationsException e);

        void onParticipantDisconnected(Conversation conversation, Participant participant);

        void onConversationEnded(Conversation conversation, TwilioConversationsException e);
    }

    private final LocalMedia localMedia;
    private final Participant participant;
    private Listener listener;
    private boolean ended;
    Conversation peer;

    Conversation(LocalMedia localMedia, Participant participant) {
        this.localMedia = localMedia;
        this.participant = participant;
        participant.conversation = this;
    }

    public void setConversationListener(final Listener listener) {
        this.listener = listener;
        TwilioConversationsClient.post(() -> listener.onParticipantConnected(this, participant));
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public void disconnect() {
        if (!ended) {
            end();
            final Listener peerListener = peer.listener;
            if (peerListener != null) {
                TwilioConversationsClient.post(() -> peerListener.onParticipantDisconnected(peer, peer.participant));
            }
            peer.end();
        }
    }

    private void end() {
        ended = true;
        localMedia.conversation = null;
        final Listener ending = listener;
        if (ending != null) {
            TwilioConversationsClient.post(() -> ending.onConversationEnded(this, null));
        }
    }

    void trackChanged(final MediaTrack track, final boolean enabled) {
        final Participant.Listener l = participant.listener;
        if (l != null && !ended) {
            TwilioConversationsClient.post(() -> {
                if (enabled) {
                    l.onTrackEnabled(this, participant, track);
                } else {
                    l.onTrackDisabled(this, participant, track);
                }
            });
        }
    }
}
