/*
 * Checks that a Pushbots push, sent as the GCM broadcast the device would get, becomes badges, a
 * row in the notifications list and a posted notification, and that tapping that notification
 * opens the screen the push is about. The push helper broadcasts the GCM intent, takes the
 * ToeGCMIntentService start it caused from the started-services queue and runs that service by
 * hand. The tap helper fires the notification's content intent, and the started-activities queue
 * then shows which screen opened. Pushes with no logged-in user or no type_id must post and open
 * nothing.
 */
package com.talvimex.projecttoe.toepushbots;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityLogin;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToeNotificationCustomHandlerTest extends ToeTestBase {

    /**
     * The Robolectric application: broadcasts go through it, and its shadow queues the activities
     * and services the app starts, which the tests read back in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushUpdatesTheBadgesAndTabsAndShowsANotificationThatOpensItsScreen() {
        ToeUser me = signUp("me");
        ActivityUserTabs tabs = logInThroughLoginScreen(me);
        RecyclerView notifications = tabs.findViewById(R.id.notifications_list);
        // The push below names the first of the requests made for me by its sender, as both
        // object_id and added_by, with type_id 1.
        ToeUser sender = friendRequestsTo(me, 1).get(0);

        String message = sender.getUserName() + " sent you a friend request";
        push("type_id", "1", "object_id", sender.getUserName(), "added_by", sender.getUserName(), "message", message);
        waitUntil(() -> ActivityUserTabs.requestBadge.getVisibility() == View.VISIBLE);
        // requestBadge is read as a static field of ActivityUserTabs, and its count must be 1 for
        // the single request.
        assertEquals("1", ActivityUserTabs.requestBadge.getText().toString());
        waitUntil(() -> notifications.getAdapter().getItemCount() == 1);
        // shownNotification also fails unless exactly one notification is posted, so the push must
        // not post a duplicate.
        assertEquals(message, shownNotification().extras.getString(Notification.EXTRA_TEXT));

        tap(shownNotification());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityUserTabs.class.getName(), opened.getComponent().getClassName());
        // A friend-request push (type_id 1) must open the tabs screen on tab position 2; the
        // default of 0 makes a missing extra fail.
        assertEquals(2, opened.getIntExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 0));
    }

    @Test
    public void aPushAfterANewTabsScreenOnTheNewsFeedShowsTheNotificationBadge() {
        ToeUser me = signUp("me");
        ToeUser friend = signUp("friend");
        ((TabLayout) logInThroughLoginScreen(me).findViewById(R.id.tab_layout)).getTabAt(4).select();
        logInThroughLoginScreen(me);

        makeFriends(me, friend);
        push("type_id", "2", "object_id", friend.getUserName(), "added_by", friend.getUserName(),
                "message", friend.getUserName() + " accepted your friend request");
        waitUntil(() -> ActivityUserTabs.notificationBadge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTappedPushOpensItsScreenThroughSplashAndLoginWhenTheAppIsNotRunning() {
        ToeUser me = signUp("me");
        ToeUser friend = signUp("friend");
        makeFriends(me, friend);
        // Credentials are saved but no screen is opened, so the app is not running when the
        // notification is tapped, and the tap must start it from the splash screen.
        Utilities.saveUserCredentials(me.getUserName(), me.getPassword(), me.getAccessToken());

        push("type_id", "2", "object_id", friend.getUserName(), "added_by", friend.getUserName(),
                "message", friend.getUserName() + " accepted your friend request");
        tap(shownNotification());
        // The tap must lead through splash, login and the tabs screen in this order before the
        // friend's profile is started with the friend's user name.
        openStarted(ActivitySplash.class);
        openStarted(ActivityLogin.class);
        openStarted(ActivityUserTabs.class);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityViewFriendProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals(friend.getUserName(), opened.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }

    @Test
    public void pushesWithoutAUserOrATypeShowAndOpenNothing() {
        // No one is signed up or logged in yet, so even a typed push must post nothing.
        push("type_id", "1", "message", "for nobody");
        assertTrue(shownNotifications().isEmpty());

        ToeUser me = signUp("me");
        logInThroughLoginScreen(me);
        // A push with no type_id, and a MSG_OPEN broadcast sent straight to the handler with a
        // bundle that has no type, must neither post a notification nor start an activity.
        push("message", "no type");
        Bundle untyped = new Bundle();
        untyped.putString("message", "no type");
        app.sendBroadcast(new Intent("com.pushbots.MSG_OPEN").setClass(app, ToeNotificationCustomHandler.class)
                .putExtra("com.pushbots.MSG_OPEN", untyped));
        waitUntil(() -> true);
        assertTrue(shownNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Delivers a Pushbots push with the given extras as GCM does, and runs the service the
     * receiver starts for it.
     */
    private void push(String... extras) {
        // Each push gets a fresh pb_n_id from unique, so two pushes in one test never share an id.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("pb_n_id", unique("push"));
        // extras are key/value pairs: extras[i] is the key and extras[i + 1] its value, so an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            gcm.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(gcm);
        waitUntil(() -> true);
        Intent service;
        // The started-services queue may hold other starts first, so entries are skipped until the
        // one for ToeGCMIntentService; if none is queued, getNextStartedService gives null and the
        // loop throws NullPointerException.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service.getComponent() == null || !ToeGCMIntentService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric records the service start without running it, so the intent service is built
        // with that intent and handleIntent runs its work on this thread.
        Robolectric.buildIntentService(ToeGCMIntentService.class, service).create().handleIntent();
        waitUntil(() -> true);
    }

    private static Notification shownNotification() {
        List<Notification> shown = shownNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static void tap(Notification notification) {
        try {
            // Sending the content intent starts its activity through the application, where
            // shadowOf(app).getNextStartedActivity picks it up; a cancelled intent fails the test
            // as an AssertionError.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> true);
    }
}
