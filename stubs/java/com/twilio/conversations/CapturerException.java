// Stand-in for Twilio Conversations: a camera error. The stand-in camera has none.
package com.twilio.conversations;

public class CapturerException extends Exception {
}
