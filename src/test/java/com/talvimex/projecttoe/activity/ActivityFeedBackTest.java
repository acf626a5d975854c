/*
 * Tests for the feedback screen. Opened from settings, the typed text is sent as a mailto SENDTO
 * intent wrapped in a chooser, and the screen finishes. Text of blanks only is refused on the
 * field: nothing is started and the screen stays open.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFeedBackTest extends ToeTestBase {

    @Test
    public void feedbackFromTheSettingsGoesToAnEmailApp() {
        ToeUser user = logIn(signUp("critic"));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_feedback_textview));
        ActivityFeedBack feedback = openStarted(ActivityFeedBack.class);
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("The groups helped me a lot.");
        click(feedback.findViewById(R.id.feedback_send_button));

        // The chooser wraps the real email intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("The groups helped me a lot.", email.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the feedback_subject string filled with the user's name and the app's
        // version name.
        assertEquals(feedback.getString(R.string.feedback_subject, user.getUserName(), Utilities.getVersionName(feedback)),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        ActivityFeedBack feedback = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        EditText text = feedback.findViewById(R.id.feedback_edittext);
        // Blanks only count as empty, so an error is set on the field instead of sending.
        text.setText("   ");
        click(feedback.findViewById(R.id.feedback_send_button));
        assertEquals(feedback.getString(R.string.feedback_not_empty_msg), text.getError());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());
    }
}
