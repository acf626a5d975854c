// Stand-in for the Layer SDK: an error about a conversation, which it carries.
package com.layer.sdk.exceptions;

import com.layer.sdk.messaging.Conversation;

public class LayerConversationException extends LayerException {
    private final Conversation conversation;

    public LayerConversationException(Type type, Conversation conversation, String message) {
        super(type, message);
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
