// Stand-in for the Layer SDK: one part of a message, its content and MIME type.
package com.layer.sdk.messaging;

public class MessagePart {
    private final String mimeType;
    private final byte[] data;

    public MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
