// Stand-in for Twilio Conversations: an error with the SDK's numeric code (103 registration
// failed, 106 participant not available, 107 rejected, 110 ended without an answer).
package com.twilio.conversations;

public class TwilioConversationsException extends Exception {
    private final int errorCode;

    public TwilioConversationsException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
