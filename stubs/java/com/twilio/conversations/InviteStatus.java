// Stand-in for Twilio Conversations: the state of an invite.
package com.twilio.conversations;

public enum InviteStatus {
    PENDING,
    ACCEPTED,
    REJECTED,
    CANCELLED
}
