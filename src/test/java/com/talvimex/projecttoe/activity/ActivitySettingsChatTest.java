package com.talvimex.projecttoe.activity;

import android.support.v7.app.AlertDialog;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's log-out signs the user out of chat too.
 */
public class ActivitySettingsChatTest extends ToeTestBase {

    @Test
    public void logOutSignsOutOfChat() {
        LayerClient layerClient = signInToLayer(logIn(signUp("out")));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();

        settings.findViewById(R.id.settings_logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        openStarted(ActivityLogin.class);
        assertFalse(layerClient.isAuthenticated());
    }
}
