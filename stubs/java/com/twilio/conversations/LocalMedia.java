// Stand-in for Twilio Conversations: this device's media in a call, one audio track and the video
// tracks added. They join the call when the conversation starts; muting is reported to the other
// side as its audio track being disabled.
package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;

public class LocalMedia {
    public interface Listener {
        void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack videoTrack);

        void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack videoTrack);

        void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack videoTrack, TwilioConversationsException e);
    }

    private final Listener listener;
    private final List<LocalVideoTrack> videoTracks = new ArrayList<>();
    final AudioTrack audioTrack = new AudioTrack();
    private boolean muted;
    Conversation conversation;

    public LocalMedia(Listener listener) {
        this.listener = listener;
    }

    public void addLocalVideoTrack(final LocalVideoTrack track) {
        videoTracks.add(track);
        track.media = this;
        if (conversation != null) {
            TwilioConversationsClient.post(() -> listener.onLocalVideoTrackAdded(this, track));
        }
    }

    public void mute(boolean on) {
        if (muted != on) {
            muted = on;
            if (conversation != null) {
                conversation.peer.trackChanged(audioTrack, !on);
            }
        }
    }

    public List<LocalVideoTrack> getLocalVideoTracks() {
        return videoTracks;
    }

    void start(Conversation conversation) {
        this.conversation = conversation;
        for (final LocalVideoTrack track : videoTracks) {
            TwilioConversationsClient.post(() -> listener.onLocalVideoTrackAdded(this, track));
        }
    }
}
