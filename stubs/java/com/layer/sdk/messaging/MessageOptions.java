// Stand-in for the Layer SDK: options for a new message (none are used here).
package com.layer.sdk.messaging;

public class MessageOptions {
}
