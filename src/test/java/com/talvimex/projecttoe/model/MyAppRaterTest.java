/*
 * Checks the rating dialog on the tabs screen: the first two launches show no rating question, the
 * third does, a yes opens the app's store page by a market URI, and later launches show no dialog.
 */
package com.talvimex.projecttoe.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityUserTabs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAppRaterTest extends ToeTestBase {

    private static String launchTabs() {
        Robolectric.buildActivity(ActivityUserTabs.class).setup();
        // The condition is already true, so this wait is used only for what the helper does before
        // checking it.
        waitUntil(() -> true);
        return shownDialogText();
    }

    @Test
    public void theThirdLaunchAsksForARatingAndYesOpensTheStorePage() {
        logIn(signUp("rater"));
        String question = RuntimeEnvironment.getApplication().getString(R.string.rate_app_msg);
        // String.valueOf turns a missing dialog's null text into "null", so contains can still
        // run.
        assertFalse(String.valueOf(launchTabs()).contains(question));
        assertFalse(String.valueOf(launchTabs()).contains(question));
        assertTrue(launchTabs().contains(question));

        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()), store.getData());
        // After a yes answer, a further launch shows no dialog at all.
        assertNull(launchTabs());
    }
}
