// Stand-in for Twilio Conversations: an audio or video track.
package com.twilio.conversations;

public class MediaTrack {
}
