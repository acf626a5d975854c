// Stand-in for Twilio Conversations: where call audio is played.
package com.twilio.conversations;

public enum AudioOutput {
    SPEAKERPHONE,
    HEADSET
}
