// Stand-in for Twilio Conversations: told of camera errors.
package com.twilio.conversations;

public interface CapturerErrorListener {
    void onError(CapturerException e);
}
