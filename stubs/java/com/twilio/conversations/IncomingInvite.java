// Stand-in for Twilio Conversations: an invite from another client of this process. Accepting it
// starts the call on both sides; rejecting it tells the caller (error 107).
package com.twilio.conversations;

public class IncomingInvite {
    private final OutgoingInvite outgoing;
    final TwilioConversationsClient callee;
    InviteStatus status = InviteStatus.PENDING;

    IncomingInvite(OutgoingInvite outgoing, TwilioConversationsClient callee) {
        this.outgoing = outgoing;
        this.callee = callee;
    }

    public InviteStatus getInviteStatus() {
        return status;
    }

    public String getInviter() {
        return outgoing.caller.getIdentity();
    }

    public void accept(LocalMedia localMedia, final ConversationCallback callback) {
        if (status != InviteStatus.PENDING) {
            final TwilioConversationsException e = new TwilioConversationsException(110, "Invite is " + status);
            TwilioConversationsClient.post(() -> callback.onConversation(null, e));
            return;
        }
        status = InviteStatus.ACCEPTED;
        outgoing.answered();
        final Conversation calleeSide = new Conversation(localMedia, new Participant(getInviter(), outgoing.localMedia));
        final Conversation callerSide = new Conversation(outgoing.localMedia, new Participant(callee.getIdentity(), localMedia));
        calleeSide.peer = callerSide;
        callerSide.peer = calleeSide;
        TwilioConversationsClient.post(() -> callback.onConversation(calleeSide, null));
        TwilioConversationsClient.post(() -> outgoing.callback.onConversation(callerSide, null));
        localMedia.start(calleeSide);
        outgoing.localMedia.start(callerSide);
    }

    public void reject() {
        if (status == InviteStatus.PENDING) {
            status = InviteStatus.REJECTED;
            outgoing.answered();
            outgoing.fail(107, "Participant rejected the call");
        }
    }
}
