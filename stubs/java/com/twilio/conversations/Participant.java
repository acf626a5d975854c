// Stand-in for Twilio Conversations: the other side of a call, with the audio and video tracks of
// its media.
package com.twilio.conversations;

public class Participant {
    public interface Listener {
        void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onTrackEnabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);

        void onTrackDisabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);
    }

    private final String identity;
    private final LocalMedia media;
    Conversation conversation;
    Listener listener;

    Participant(String identity, LocalMedia media) {
        this.identity = identity;
        this.media = media;
    }

    public String getIdentity() {
        return identity;
    }

    public void setParticipantListener(final Listener listener) {
        this.listener = listener;
        TwilioConversationsClient.post(() -> listener.onAudioTrackAdded(conversation, this, media.audioTrack));
        for (final LocalVideoTrack track : media.getLocalVideoTracks()) {
            TwilioConversationsClient.post(() -> listener.onVideoTrackAdded(conversation, this, track));
        }
    }
}
