/*
 * Checks the tabs screen's unread badges against data set up on the test server. Two friend
 * requests and one accepted friendship give a request badge of 2, a notification badge of 1 and no
 * chat badge. The launcher count is 3, their sum. Selecting a tab clears that tab's badge and
 * lowers the launcher count by the same amount, first to 2 and then to 0.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityUserTabsBadgeTest extends ToeTestBase {

    @Test
    public void tabAndLauncherBadgesCountTheUnreadAndClearWhenTheirTabOpens() {
        ToeUser me = signUp("me");
        friendRequestsTo(me, 2);
        makeFriends(me, signUp("accepter"));
        ActivityUserTabs tabs = openTabs(me);
        waitUntil(() -> shown(ActivityUserTabs.requestBadge).equals("2"));
        assertEquals("1", shown(ActivityUserTabs.notificationBadge));
        assertEquals("", shown(ActivityUserTabs.chatBadge));
        assertEquals(3, launcherBadge());

        tab(tabs, 4).select();
        waitUntil(() -> shown(ActivityUserTabs.notificationBadge).isEmpty());
        assertEquals("2", shown(ActivityUserTabs.requestBadge));
        assertEquals(2, launcherBadge());

        tab(tabs, 2).select();
        waitUntil(() -> shown(ActivityUserTabs.requestBadge).isEmpty());
        assertEquals(0, launcherBadge());
        // After both tabs were opened, the server's own unread count also comes back empty, so the
        // test covers the server side and not only the views.
        assertTrue(await(new ServerApiProvider(RuntimeEnvironment.getApplication()).getUnreadNotificationsCountInBackground(me.getUserName(), me.getAccessToken())).isEmpty());
    }

    private static TabLayout.Tab tab(ActivityUserTabs tabs, int position) {
        return ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(position);
    }

    /** The count a badge shows, or "" when it is hidden. */
    private static String shown(BadgeView badge) {
        // A hidden badge reads as "" whatever text it still holds, so a cleared badge passes the
        // isEmpty checks even if its old count text was left in place.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The count last sent to the launcher for the app's icon. */
    private static int launcherBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks from the newest broadcast back, so after counts 3 and then 2 were sent it returns
        // 2. A result of -1 means no badge update was sent, or one was sent without a badge_count
        // extra.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
