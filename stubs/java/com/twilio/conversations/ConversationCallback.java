// Stand-in for Twilio Conversations: the outcome of an invite, a conversation or an error.
package com.twilio.conversations;

public interface ConversationCallback {
    void onConversation(Conversation conversation, TwilioConversationsException e);
}
