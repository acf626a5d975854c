// Stand-in for the Layer SDK: options for a new conversation. A distinct conversation is the only
// one with its set of participants.
package com.layer.sdk.messaging;

public class ConversationOptions {
    private boolean distinct;

    public ConversationOptions distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
