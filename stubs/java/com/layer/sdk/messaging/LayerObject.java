// Stand-in for the Layer SDK: the kinds of object that change events are about.
package com.layer.sdk.messaging;

public interface LayerObject {
    enum Type {
        CONVERSATION,
        MESSAGE
    }
}
