/*
 * Robolectric tests of the change password screen, whose save action is the action_settings menu
 * item. A password changed from the settings is saved on the device as its MD5. Running the
 * splash, login and user tabs screens in turn then shows the next automatic login working. Wrong,
 * short or unconfirmed passwords are flagged on the fields one at a time, with no dialog, and the
 * old password still logs in. With the test server stopped, the save shows the screen's fixed
 * error text. The server is then restarted on the port from the toe.server.url property.
 */
package com.talvimex.projecttoe.activity;

import android.os.Looper;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChangePasswordTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void newPasswordFromTheSettingsIsUsedByTheNextAutomaticLogIn() {
        logIn(signUp("changer"));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_change_password_textview));
        ActivityChangePassword changePassword = openStarted(ActivityChangePassword.class);
        ((EditText) changePassword.findViewById(R.id.current_password_label)).setText("secret1");
        ((EditText) changePassword.findViewById(R.id.new_password_label)).setText("secret22");
        ((EditText) changePassword.findViewById(R.id.confirm_new_password_label)).setText("secret22");
        shadowOf(changePassword).clickMenuItem(R.id.action_settings);
        waitUntil(changePassword::isFinishing);
        assertEquals(changePassword.getString(R.string.str_change_password_successful), ShadowToast.getTextOfLatestToast());

        // Running the splash starts the automatic login path with whatever credentials are saved
        // on the device.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // The main looper clock is moved on far enough for the splash to start the login screen,
        // which the next line needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        openStarted(ActivityLogin.class);
        openStarted(ActivityUserTabs.class);
        // The saved password is the MD5 of the new one, so the automatic login that reached the
        // tabs used it.
        assertEquals(Utilities.getMD5("secret22"), Utilities.getSavedUserPassword());
    }

    @Test
    public void wrongCurrentShortOrUnconfirmedPasswordsAreRefused() {
        ToeUser user = logIn(signUp("careful"));
        ActivityChangePassword changePassword = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        EditText current = changePassword.findViewById(R.id.current_password_label);
        EditText newPassword = changePassword.findViewById(R.id.new_password_label);
        EditText confirmation = changePassword.findViewById(R.id.confirm_new_password_label);

        // A wrong current password is flagged first, before the new password is checked.
        current.setText("secret2");
        shadowOf(changePassword).clickMenuItem(R.id.action_settings);
        assertEquals(changePassword.getString(R.string.old_password_match_msg), current.getError());
        current.setText("secret1");
        // "short" is refused by password_length, while the eight characters of secret22 are
        // accepted on the next attempt.
        newPassword.setText("short");
        shadowOf(changePassword).clickMenuItem(R.id.action_settings);
        assertNull(current.getError());
        assertEquals(changePassword.getString(R.string.password_length), newPassword.getError());
        newPassword.setText("secret22");
        confirmation.setText("secret23");
        shadowOf(changePassword).clickMenuItem(R.id.action_settings);
        // Mismatched confirmation is flagged on the confirmation field.
        assertEquals(changePassword.getString(R.string.password_match_msg), confirmation.getError());

        // Any queued main thread work runs first, so the check for no dialog is not made too
        // early.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialogText());
        // The original password still logs in, so none of the refused attempts changed it.
        assertEquals(user.getUserName(), await(server.loginInBackground(user.getUserName(), user.getPassword(), "another-device")).getUserName());
    }

    @Test
    public void unreachableServerShowsTheChangePasswordText() throws Exception {
        logIn(signUp("offline"));
        ActivityChangePassword changePassword = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        ((EditText) changePassword.findViewById(R.id.current_password_label)).setText("secret1");
        ((EditText) changePassword.findViewById(R.id.new_password_label)).setText("secret22");
        ((EditText) changePassword.findViewById(R.id.confirm_new_password_label)).setText("secret22");

        // Stopping the test server makes the save's request fail.
        ToeServer.stop();
        try {
            shadowOf(changePassword).clickMenuItem(R.id.action_settings);
            waitUntil(() -> shownDialogText() != null);
        } finally {
            // The server is restarted in finally on the port from the toe.server.url property, so
            // later tests have a server even if the wait failed.
            ToeServer.start(new URL(System.getProperty("toe.server.url")).getPort());
        }
        // With the server unreachable, the dialog carries the screen's fixed message rather than a
        // server reason.
        assertEquals(changePassword.getString(R.string.change_password_error_dialog_title) + ": "
                + changePassword.getString(R.string.change_password_error_dialog_msg), shownDialogText());
        assertFalse(changePassword.isFinishing());
    }
}
