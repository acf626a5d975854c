/*
 * Tests the settings screen against the server. The switches write alert and update preferences, a
 * write the server refuses shows its message and puts the switch back, and logging out ends the
 * session, the Layer client's authentication and the saved credentials. Results are read back
 * through ServerApiProvider, ToeGlobalState and Utilities rather than from the screen alone.
 */
package com.talvimex.projecttoe.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySettingsTest extends ToeTestBase {

    /**
     * The one application context shared by the server provider and the ToeGlobalState lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServerApiProvider server = new ServerApiProvider(app);

    @Test
    public void switchesFromTheProfilesSettingsAreSavedOnTheServer() {
        ToeUser user = logIn(signUp("switches"));
        ActivityCreateProfile profile = Robolectric.buildActivity(ActivityCreateProfile.class).setup().get();
        click(profile.findViewById(R.id.profile_settings_buttonn));
        ActivitySettings settings = openStarted(ActivitySettings.class);
        Switch postAlert = settings.findViewById(R.id.settings_post_alert_switch);
        Switch updates = settings.findViewById(R.id.settings_receive_updates_switch);
        // The post-alert switch turns on once the server's settings have been applied, so the
        // update switch is read after that.
        waitUntil(postAlert::isChecked);
        assertTrue(updates.isChecked());

        click(postAlert);
        click(updates);
        // The locally stored user reads "0" once the update switch change has gone through.
        waitUntil(() -> "0".equals(ToeGlobalState.getInstance().getLoggedInUser(app).getIsReceiveUpdates()));
        Alerts alerts = await(server.getAllAlertsInBackground(user.getUserName(), user.getAccessToken()));
        assertFalse(alerts.isSomeonePostAlertON());
        // The join and broadcast alerts stay on, so only the post alert was changed.
        assertTrue(alerts.isSomeoneJoinAlertON() && alerts.isAdminBroadcastAlertON());
        // A fresh login under another device name reads the value stored on the server, not the
        // local copy.
        ToeUser onServer = await(server.loginInBackground(user.getUserName(), user.getPassword(), "another-device"));
        assertTrue("0".equals(onServer.getIsReceiveUpdates()));
    }

    @Test
    public void aSettingTheServerRefusesShowsItsMessageAndTheSwitchGoesBack() {
        ToeUser user = logIn(signUp("refused"));
        // The password was changed on another device since this one logged in.
        await(server.changePasswordInBackGround(user.getUserName(), user.getPassword(), Utilities.getMD5("secret2"), user.getAccessToken()));
        // The screen is built after the change, so its requests still carry the old password.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        Switch updates = settings.findViewById(R.id.settings_receive_updates_switch);

        click(updates);
        waitUntil(() -> shownDialogText() != null);
        assertEquals(settings.getString(R.string.settings_error_dialog_title) + ": Wrong password.", shownDialogText());
        // After the refusal the update switch is back on.
        assertTrue(updates.isChecked());
    }

    @Test
    public void logOutEndsTheSessionAndChatAndTheNextStartShowsTheTutorial() {
        ToeUser user = signUp("leaving");
        ActivityUserTabs tabs = logInThroughLoginScreen(user);
        LayerClient layerClient = signInToLayer(user);
        shadowOf(tabs).clickMenuItem(R.id.action_profile);
        ActivityCreateProfile profile = openStarted(ActivityCreateProfile.class);
        click(profile.findViewById(R.id.profile_settings_buttonn));
        ActivitySettings settings = openStarted(ActivitySettings.class);
        // Saved before logging out so the old token can be tried against the server afterwards.
        String token = Utilities.getSavedUserAccessToken();

        click(settings.findViewById(R.id.settings_logout_button));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        openStarted(ActivityLogin.class);
        assertTrue(settings.isFinishing());
        assertNull(Utilities.getSavedUserName());
        assertFalse(layerClient.isAuthenticated());
        Task<Alerts> withOldToken = server.getAllAlertsInBackground(user.getUserName(), token);
        waitUntil(withOldToken::isCompleted);
        // The server rejects the old token, so the task ends faulted.
        assertTrue(withOldToken.isFaulted());

        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Idling 700 ms lets the splash's delayed start run; with no saved user it opens the
        // tutorial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        openStarted(ActivityTutorials.class);
    }
}
