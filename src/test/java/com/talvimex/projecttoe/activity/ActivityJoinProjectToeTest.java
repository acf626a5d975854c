/*
 * Tests for the sign-up flow. One test goes from the tutorial through all three steps, ticking two
 * of three new groups. It then checks, by logging in again, that the account exists with its
 * e-mail and belongs to exactly those two groups. The other tests cover each step's field checks
 * and a name already taken, which must show the server's message and save nothing.
 * `submitFirstSteps` fills and submits steps 1 and 2 with the fixed password "secret9", and that
 * is the password the first test logs in with.
 */
package com.talvimex.projecttoe.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up: ActivityJoinProjectToe1 (name, e-mail), 2 (password, creates the account and signs in)
 * and 3 (support groups to join).
 */
public class ActivityJoinProjectToeTest extends ToeTestBase {

    /**
     * Used to check the new account's state independently of the app's screens.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void signUpCreatesTheAccountJoinsTheTickedGroupsAndOpensTheTabs() {
        ToeUser admin = signUp("founder");
        List<String> groups = new ArrayList<>();
        // Three groups exist so that ticking the first and last leaves one unticked, which must
        // not be joined.
        for (int i = 0; i < 3; i++) {
            groups.add(newGroup(admin, unique("group"), "support", false));
        }
        String name = unique("newcomer");

        ActivityTutorials tutorial = Robolectric.buildActivity(ActivityTutorials.class).setup().get();
        click(tutorial.findViewById(R.id.tutorial_join_now_button));
        submitFirstSteps(openStarted(ActivityJoinProjectToe1.class), name, name + "@example.org");
        ActivityJoinProjectToe3 step3 = openStarted(ActivityJoinProjectToe3.class);
        ListView list = step3.findViewById(R.id.join_groups_listview);
        // The list can hold other groups too, so the loop below picks the wanted two by id rather
        // than by position.
        waitUntil(() -> list.getAdapter() != null && list.getCount() >= 3);
        for (int i = 0; i < list.getCount(); i++) {
            Network network = (Network) list.getItemAtPosition(i);
            if (network.getNetworkId().equals(groups.get(0)) || network.getNetworkId().equals(groups.get(2))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        click(step3.findViewById(R.id.join_groups_done_button));
        // Finishing step 3 opens the main tabs.
        openStarted(ActivityUserTabs.class);

        assertEquals(name, Utilities.getSavedUserName());
        // A separate login from a different device serial, with the MD5 of "secret9" as typed in
        // `submitFirstSteps`, shows the account really exists on the server.
        ToeUser user = await(server.loginInBackground(name, Utilities.getMD5("secret9"), "another-device"));
        assertEquals(name + "@example.org", user.getEmail());
        List<String> joined = new ArrayList<>();
        for (Network network : await(server.getSupportNetworksInBackground(name, user.getAccessToken()))) {
            joined.add(network.getNetworkId());
        }
        // Exactly two groups joined: the ticked ones, and not the middle one.
        assertEquals(2, joined.size());
        assertTrue(joined.contains(groups.get(0)) && joined.contains(groups.get(2)));
    }

    @Test
    public void eachStepChecksItsFieldsBeforeGoingOn() {
        ActivityJoinProjectToe1 step1 = Robolectric.buildActivity(ActivityJoinProjectToe1.class).setup().get();
        EditText userName = step1.findViewById(R.id.join_username_edittext);
        // With both fields empty, each shows its own "not empty" error.
        click(step1.findViewById(R.id.join_next_button));
        assertEquals(step1.getString(R.string.user_name_not_empty_msg), userName.getError());
        assertEquals(step1.getString(R.string.signUp_email_not_empty), ((EditText) step1.findViewById(R.id.join_email_edittext)).getError());
        // "ab" is non-empty but gets the length error, and step 2 is not started.
        userName.setText("ab");
        click(step1.findViewById(R.id.join_next_button));
        assertEquals(step1.getString(R.string.userName_length), userName.getError());
        assertNull(shadowOf(step1).peekNextStartedActivity());

        ActivityJoinProjectToe2 step2 = Robolectric.buildActivity(ActivityJoinProjectToe2.class).setup().get();
        EditText password = step2.findViewById(R.id.join_password_edittext);
        EditText confirmation = step2.findViewById(R.id.join_confirm_password_edittext);
        // "abc" fails the password length check.
        password.setText("abc");
        click(step2.findViewById(R.id.join_submit_button));
        assertEquals(step2.getString(R.string.password_length), password.getError());
        // A valid password with a different confirmation clears the password error and moves the
        // error to the confirmation field. No dialog appears, as the next lines check.
        password.setText("secret9");
        confirmation.setText("secret8");
        click(step2.findViewById(R.id.join_submit_button));
        assertNull(password.getError());
        assertEquals(step2.getString(R.string.password_match_msg), confirmation.getError());
        assertNull(shownDialogText());
    }

    @Test
    public void aTakenUserNameShowsTheServersMessage() {
        // An existing user, so step 2's submit is refused by the server.
        ToeUser existing = signUp("taken");
        ActivityJoinProjectToe2 step2 = submitFirstSteps(Robolectric.buildActivity(ActivityJoinProjectToe1.class).setup().get(),
                existing.getUserName(), "someone.else@example.org");

        // The server's message contains "already taken" and is prefixed by the step's error title.
        waitUntil(() -> shownDialogText() != null && shownDialogText().contains("already taken"));
        assertTrue(shownDialogText().startsWith(step2.getString(R.string.join_error_dialog_title) + ": "));
        // Nothing moves on and no user name is saved locally.
        assertNull(shadowOf(step2).peekNextStartedActivity());
        assertNull(Utilities.getSavedUserName());
    }

    /**
     * Fills in the name and e-mail of the first step and the password of the second, and
     * submits both.
     */
    private static ActivityJoinProjectToe2 submitFirstSteps(ActivityJoinProjectToe1 step1, String name, String email) {
        ((EditText) step1.findViewById(R.id.join_username_edittext)).setText(name);
        ((EditText) step1.findViewById(R.id.join_email_edittext)).setText(email);
        // Step 1 checks its fields and starts step 2, which `openStarted` then builds.
        click(step1.findViewById(R.id.join_next_button));
        ActivityJoinProjectToe2 step2 = openStarted(ActivityJoinProjectToe2.class);
        ((EditText) step2.findViewById(R.id.join_password_edittext)).setText("secret9");
        ((EditText) step2.findViewById(R.id.join_confirm_password_edittext)).setText("secret9");
        // Submitting step 2 asks the server to create the account. The caller checks whether step
        // 3 opens or an error dialog appears.
        click(step2.findViewById(R.id.join_submit_button));
        return step2;
    }
}
