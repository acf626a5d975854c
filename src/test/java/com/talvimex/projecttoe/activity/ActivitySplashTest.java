/*
 * Tests the three ways the splash screen can end. On a first start it opens the four-page
 * tutorial. With saved credentials it logs in and forwards through the login screen and the tabs
 * to the intent passed as "nextIntent". When paused during its wait it opens nothing. The main
 * looper is idled by hand so the splash's delayed work runs inside the test.
 */
package com.talvimex.projecttoe.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySplashTest extends ToeTestBase {

    @Test
    public void firstStartShowsTheTutorialsFourPagesWithTheirDots() {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        ActivityTutorials tutorial = openStarted(ActivityTutorials.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        String lastTitle = tutorial.getString(R.string.tutorial_page4_title);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.indicator).isShown());
        assertTrue(textOf(pager).contains(tutorial.getString(R.string.tutorial_page1_title)));
        // At first the pager has laid out only the pages near the first one, so the fourth page's
        // title is not in its views.
        assertFalse(textOf(pager).contains(lastTitle));

        pager.setCurrentItem(3);
        // Idling runs the page change and layout before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(pager).contains(lastTitle));
    }

    @Test
    public void laterStartLogsInWithTheSavedCredentialsAndOpensTheForwardedScreen() {
        ToeUser user = signUp("auto");
        // With saved credentials the splash takes the login route instead of the tutorial.
        Utilities.saveUserCredentials(user.getUserName(), user.getPassword(), user.getAccessToken());
        Application app = RuntimeEnvironment.getApplication();
        Intent forwarded = new Intent(app, ActivitySettings.class);

        Robolectric.buildActivity(ActivitySplash.class, new Intent(app, ActivitySplash.class).putExtra("nextIntent", forwarded)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The three openStarted calls check the chain in order: login, then tabs, then the
        // forwarded settings screen.
        openStarted(ActivityLogin.class);
        openStarted(ActivityUserTabs.class);
        openStarted(ActivitySettings.class);
        assertEquals(user.getUserName(), ToeGlobalState.getInstance().getLoggedInUser(app).getUserName());
    }

    @Test
    public void leavingDuringTheWaitOpensNothing() {
        // Pausing before the delay passes means that, after idling 700 ms, no activity was
        // started.
        Robolectric.buildActivity(ActivitySplash.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
