/*
 * Exercises the login screen under Robolectric against the server the shared test base talks to.
 * The cases are a manual log-in, the client-side field checks, a rejected password, a refused
 * automatic log-in started from intent extras, and an automatic log-in tried with no active
 * network. Each test creates its user with signUp and then inspects the activity's views, any
 * shown dialog text, the saved user name and the next activity the application started.
 */
package com.talvimex.projecttoe.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends ToeTestBase {

    @Test
    public void logInOpensTheTabsAndSavesTheCredentials() {
        ToeUser user = signUp("login");
        logInThroughLoginScreen(user);
        // The saved user name is read back from Utilities, so this checks that the credentials
        // were stored and not only that the tabs opened.
        assertEquals(user.getUserName(), Utilities.getSavedUserName());
    }

    @Test
    public void fieldsAreCheckedBeforeAnythingIsSent() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText userName = login.findViewById(R.id.login_username_edittext);
        EditText password = login.findViewById(R.id.login_password_edittext);

        // The checks run one after another on the same screen. A whitespace-only name gets the
        // empty-name message and a two-character name gets the length message. At three characters
        // ("abc") the name error clears and the empty password field is flagged instead.
        userName.setText("  ");
        click(login.findViewById(R.id.login_submit_button));
        assertEquals(login.getString(R.string.user_name_not_empty_msg), userName.getError());
        userName.setText("ab");
        click(login.findViewById(R.id.login_submit_button));
        assertEquals(login.getString(R.string.userName_length), userName.getError());
        userName.setText("abc");
        click(login.findViewById(R.id.login_submit_button));
        assertNull(userName.getError());
        assertEquals(login.getString(R.string.password_not__empty_msg), password.getError());

        // No dialog and no started activity show that a form failing validation sends nothing
        // onward.
        assertNull(shownDialogText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        ToeUser user = signUp("wrongpw");
        ActivityLogin login = submitLogin(user.getUserName(), "secret2");

        // The dialog text is the error title, then ": ", then the server's message. The wait
        // matches on the suffix and the next line checks the whole string.
        waitUntil(() -> shownDialogText() != null && shownDialogText().endsWith(": Wrong password."));
        assertEquals(login.getString(R.string.login_error_dialog_title) + ": Wrong password.", shownDialogText());
        // A refused log-in must leave no saved user name and must open no other screen.
        assertNull(Utilities.getSavedUserName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void refusedAutomaticLogInShowsTheFormUnderTheServersMessage() {
        ToeUser user = signUp("stale");
        // The extras carry the real user name but the MD5 of a different password, so the server
        // refuses the automatic log-in. The login form must then be on screen beneath the error
        // dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class)
                .putExtra(ActivityLogin.EXTRA_USERNAME, user.getUserName())
                .putExtra(ActivityLogin.EXTRA_PASSWORD_MD5, Utilities.getMD5("an old password"));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();

        waitUntil(() -> shownDialogText() != null && shownDialogText().endsWith(": Wrong password."));
        assertTrue(login.findViewById(R.id.login_submit_button).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void automaticLogInOfflineShowsTheForm() {
        ToeUser user = signUp("offline");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the shadowed ConnectivityManager report no
        // connection before the activity is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class)
                .putExtra(ActivityLogin.EXTRA_USERNAME, user.getUserName())
                .putExtra(ActivityLogin.EXTRA_PASSWORD_MD5, user.getPassword());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        settle();

        // With no network and the pending work settled, the submit button must exist and be shown,
        // so the user is left on the form.
        assertNotNull(login.findViewById(R.id.login_submit_button));
        assertTrue(login.findViewById(R.id.login_submit_button).isShown());
    }
}
