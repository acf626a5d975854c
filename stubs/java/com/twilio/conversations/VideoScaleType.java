// Stand-in for Twilio Conversations: how video fills its view.
package com.twilio.conversations;

public enum VideoScaleType {
    ASPECT_FILL
}
