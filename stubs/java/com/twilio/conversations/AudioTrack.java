// Stand-in for Twilio Conversations: an audio track. The stand-in carries no sound.
package com.twilio.conversations;

public class AudioTrack extends MediaTrack {
}
