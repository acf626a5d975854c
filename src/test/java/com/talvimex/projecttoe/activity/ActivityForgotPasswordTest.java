/*
 * Tests for the password reset screen. Opened from the login screen with a known address, it shows
 * a confirmation dialog and closes only after the dialog is answered. A blank address is caught on
 * the field, and an unknown address is reported in an error dialog that keeps the screen open.
 */
package com.talvimex.projecttoe.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityForgotPasswordTest extends ToeTestBase {

    @Test
    public void resetFromTheLoginScreenSaysTheMailIsSentAndCloses() {
        ToeUser user = signUp("forgetful");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login.findViewById(R.id.login_forgot_password_textview));
        ActivityForgotPassword forgot = openStarted(ActivityForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.forgot_password_email_edittext)).setText(user.getEmail());
        click(forgot.findViewById(R.id.forgot_password_submit_button));

        waitUntil(() -> shownDialogText() != null);
        assertTrue(shownDialogText().endsWith(forgot.getString(R.string.reset_password_sent_msg)));
        // The screen must stay open until the confirmation dialog is answered.
        assertFalse(forgot.isFinishing());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefused() {
        ActivityForgotPassword forgot = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        EditText email = forgot.findViewById(R.id.forgot_password_email_edittext);
        // A single space counts as empty; the field shows an error and no dialog appears.
        email.setText(" ");
        click(forgot.findViewById(R.id.forgot_password_submit_button));
        assertEquals(forgot.getString(R.string.signUp_email_not_empty), email.getError());
        assertNull(shownDialogText());

        // A well-formed but unregistered address is sent on, and the server's message follows the
        // error title after a colon.
        email.setText("nobody@example.org");
        click(forgot.findViewById(R.id.forgot_password_submit_button));
        waitUntil(() -> shownDialogText() != null);
        assertEquals(forgot.getString(R.string.reset_password_error_dialog_title) + ": No account uses this e-mail address.",
                shownDialogText());
        assertFalse(forgot.isFinishing());
    }
}
