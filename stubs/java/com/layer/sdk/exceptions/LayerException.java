// Stand-in for the Layer SDK: an error of the messaging client, with its type.
package com.layer.sdk.exceptions;

public class LayerException extends RuntimeException {
    public enum Type {
        DISTINCT_CONVERSATION_EXISTS,
        INVALID_IDENTITY_TOKEN
    }

    private final Type type;

    public LayerException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
