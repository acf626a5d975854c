// Stand-in for Twilio Conversations: the video track of this device's camera. Turning it on or
// off is reported to the other side of the conversation.
package com.twilio.conversations;

public class LocalVideoTrack extends VideoTrack {
    private boolean enabled = true;
    LocalMedia media;

    public LocalVideoTrack(CameraCapturer capturer) {
    }

    public boolean enable(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (media != null && media.conversation != null) {
                media.conversation.peer.trackChanged(this, enabled);
            }
        }
        return true;
    }
}
