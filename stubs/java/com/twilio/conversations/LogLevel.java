// Stand-in for Twilio Conversations: log levels of the SDK.
package com.twilio.conversations;

public enum LogLevel {
    DEBUG
}
