/*
 * Checks the prompt that handles an incoming video call. A party in this process calls the
 * logged-in user, and the test waits until TwilioService holds the invite. It then opens the
 * prompt and presses accept or reject, or lets the invite be cancelled, or clears the saved
 * credentials first. Each case must finish the prompt, and accept must also start a video call
 * that joins both sides.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Intent;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.twilio.conversations.OutgoingInvite;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityTwilioIncomingCallTest extends ToeTestBase {

    /**
     * Hangs up after each test so no listening client or stored invite carries into the next one.
     */
    @After
    public void endCalls() {
        TwilioServiceTest.hangUpEveryone();
    }

    /**
     * The prompt the service opens for a call, here without camera permission yet.
     */
    private static ActivityTwilioIncomingCall ringFrom(TwilioServiceTest.Party caller, ToeUser me) {
        caller.call(me.getUserName());
        // Waits until the service has stored the incoming invite, and only then looks up the
        // started prompt.
        waitUntil(() -> TwilioService.invite != null);
        return openStarted(ActivityTwilioIncomingCall.class);
    }

    @Test
    public void acceptOpensTheCall() {
        ToeUser me = TwilioServiceTest.logInWithCalls("callee");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ActivityTwilioIncomingCall prompt = ringFrom(ann, me);
        assertEquals(ann.name + " is calling…", text(prompt, R.id.callee_name));

        prompt.findViewById(R.id.accept_call_action_fab).performClick();
        assertTrue(prompt.isFinishing());
        Intent call = shadowOf(prompt).getNextStartedActivity();
        // The accept button starts a video call whose intent carries IS_INVITATION set to true.
        assertTrue(call.getBooleanExtra(TwilioService.IS_INVITATION, false));
        Robolectric.buildActivity(ActivityVideoCall.class, call).setup();
        // Building the call screen from that intent joins the call, so both ann's client and the
        // service end up with a conversation.
        waitUntil(() -> ann.conversation != null && TwilioService.conversation != null);
    }

    @Test
    public void rejectTellsTheCallerAndAGoneInviteOnlyCloses() {
        ToeUser me = TwilioServiceTest.logInWithCalls("callee");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ActivityTwilioIncomingCall prompt = ringFrom(ann, me);

        prompt.findViewById(R.id.reject_call_action_fab).performClick();
        assertTrue(prompt.isFinishing());
        waitUntil(() -> ann.error != null);
        // The rejection reaches the caller's conversation callback as an error with code 107.
        assertEquals(107, ann.error.getErrorCode());

        // With the stored invite cleared, a newly opened prompt's reject button still only
        // finishes the activity.
        TwilioService.invite = null;
        prompt = Robolectric.buildActivity(ActivityTwilioIncomingCall.class).setup().get();
        prompt.findViewById(R.id.reject_call_action_fab).performClick();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aCancelledCallClosesThePrompt() {
        ToeUser me = TwilioServiceTest.logInWithCalls("callee");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        OutgoingInvite ringing = ann.call(me.getUserName());
        waitUntil(() -> TwilioService.invite != null);
        ActivityTwilioIncomingCall prompt = openStarted(ActivityTwilioIncomingCall.class);

        ringing.cancel();
        waitUntil(prompt::isFinishing);
        assertEquals("Call ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSavedCredentialsThePromptClosesAtOnce() {
        ToeUser me = TwilioServiceTest.logInWithCalls("callee");
        TwilioServiceTest.Party ann = TwilioServiceTest.party("ann");
        ann.call(me.getUserName());
        waitUntil(() -> TwilioService.invite != null);
        // Credentials are cleared only after the invite has arrived, so the prompt opens with an
        // invite pending but no saved user. It finishes at once, requests no permission and leaves
        // the invite in place.
        Utilities.clearUserCredentials();

        ActivityTwilioIncomingCall prompt = Robolectric.buildActivity(ActivityTwilioIncomingCall.class).setup().get();
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(prompt).getLastRequestedPermission());
        assertNotNull(TwilioService.invite);
    }
}
