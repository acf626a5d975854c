// Stand-in for Twilio Conversations: an invite this client sent. It rings the callee until the
// callee answers, the caller cancels, or NO_ANSWER_MS pass, when the caller hears error 110.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

public class OutgoingInvite {
    static final long NO_ANSWER_MS = 30000;

    final TwilioConversationsClient caller;
    final LocalMedia localMedia;
    final ConversationCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IncomingInvite incoming;

    private final Runnable noAnswer = () -> {
        if (withdraw()) {
            fail(110, "No answer");
        }
    };

    OutgoingInvite(TwilioConversationsClient caller, LocalMedia localMedia, ConversationCallback callback) {
        this.caller = caller;
        this.localMedia = localMedia;
        this.callback = callback;
    }

    public void cancel() {
        withdraw();
    }

    void ring(final TwilioConversationsClient callee) {
        incoming = new IncomingInvite(this, callee);
        TwilioConversationsClient.post(() -> callee.listener.onIncomingInvite(callee, incoming));
        handler.postDelayed(noAnswer, NO_ANSWER_MS);
    }

    void answered() {
        handler.removeCallbacks(noAnswer);
    }

    void fail(int errorCode, String message) {
        final TwilioConversationsException e = new TwilioConversationsException(errorCode, message);
        TwilioConversationsClient.post(() -> callback.onConversation(null, e));
    }

    /**
     * Cancels a still pending invite at the callee; false when there was none.
     */
    private boolean withdraw() {
        if (incoming == null || incoming.status != InviteStatus.PENDING) {
            return false;
        }
        answered();
        incoming.status = InviteStatus.CANCELLED;
        final TwilioConversationsClient callee = incoming.callee;
        TwilioConversationsClient.post(() -> callee.listener.onIncomingInviteCancelled(callee, incoming));
        return true;
    }
}
