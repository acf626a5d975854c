/*
 * Robolectric tests of the change email screen, whose save action is the action_settings menu
 * item. One test reaches the screen from the settings, saves a new address and confirms it by
 * logging in again from another device id. The other test has the screen refuse an empty address
 * and a wrong password locally, shown as field errors with no dialog. It then has the server
 * refuse an address that is already registered, shown as a dialog, with the old address kept.
 */
package com.talvimex.projecttoe.activity;

import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChangeEmailTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void newEmailFromTheSettingsIsSavedOnTheServer() {
        ToeUser user = logIn(signUp("mover"));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_change_email_textview));
        ActivityChangeEmail changeEmail = openStarted(ActivityChangeEmail.class);
        // The field starts filled with the user's current address.
        EditText email = changeEmail.findViewById(R.id.new_email_label);
        String moved = "moved." + user.getEmail();
        assertEquals(user.getEmail(), email.getText().toString());

        email.setText(moved);
        ((EditText) changeEmail.findViewById(R.id.confirm_password_label)).setText("secret1");
        shadowOf(changeEmail).clickMenuItem(R.id.action_settings);
        waitUntil(changeEmail::isFinishing);
        assertEquals(changeEmail.getString(R.string.str_change_email_successful), ShadowToast.getTextOfLatestToast());
        // A fresh login from another device id shows what the server now holds.
        assertEquals(moved, await(server.loginInBackground(user.getUserName(), user.getPassword(), "another-device")).getEmail());
    }

    @Test
    public void emptyEmailWrongPasswordAndTakenEmailAreRefused() {
        ToeUser other = signUp("other");
        ToeUser user = logIn(signUp("stayer"));
        ActivityChangeEmail changeEmail = Robolectric.buildActivity(ActivityChangeEmail.class).setup().get();
        EditText email = changeEmail.findViewById(R.id.new_email_label);
        EditText password = changeEmail.findViewById(R.id.confirm_password_label);

        // The clear button empties the address field, which the screen refuses before any dialog
        // can appear.
        click(changeEmail.findViewById(R.id.clear));
        shadowOf(changeEmail).clickMenuItem(R.id.action_settings);
        assertEquals(changeEmail.getString(R.string.signUp_email_not_empty), email.getError());
        email.setText("new." + user.getEmail());
        password.setText("secret2");
        shadowOf(changeEmail).clickMenuItem(R.id.action_settings);
        // Once the address is filled, its error clears and the wrong password is flagged on the
        // password field instead.
        assertNull(email.getError());
        assertEquals(changeEmail.getString(R.string.password_match_msg), password.getError());
        assertNull(shownDialogText());

        // This address belongs to another account; only the server can refuse it, so the refusal
        // arrives as a dialog.
        email.setText(other.getEmail());
        password.setText("secret1");
        shadowOf(changeEmail).clickMenuItem(R.id.action_settings);
        waitUntil(() -> shownDialogText() != null);
        assertEquals(changeEmail.getString(R.string.change_email_error_dialog_title)
                + ": This e-mail address is already registered.", shownDialogText());
        assertFalse(changeEmail.isFinishing());
        // The refused change leaves the address on the server unchanged.
        assertEquals(user.getEmail(), await(server.loginInBackground(user.getUserName(), user.getPassword(), "another-device")).getEmail());
    }
}
