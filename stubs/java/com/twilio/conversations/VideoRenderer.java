// Stand-in for Twilio Conversations: something that shows a video track.
package com.twilio.conversations;

public interface VideoRenderer {
    interface Observer {
        void onFirstFrame();

        void onFrameDimensionsChanged(int width, int height, int rotation);
    }
}
