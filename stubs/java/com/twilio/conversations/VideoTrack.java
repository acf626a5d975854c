// Stand-in for Twilio Conversations: a video track. It has no frames, so its renderers draw
// nothing.
package com.twilio.conversations;

public class VideoTrack extends MediaTrack {
    public void addRenderer(VideoRenderer renderer) {
    }
}
