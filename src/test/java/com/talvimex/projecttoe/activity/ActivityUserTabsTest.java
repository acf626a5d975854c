/*
 * Drives the tab selection from three sources: the start intent's NEW_TAB_POSITION_INFO extra, a
 * later intent delivered to the running activity, and a tap on a tab. After each, it checks that
 * the tab bar, pager, action bar title and options menu agree. Requests shows search, Chats shows
 * friends and News Feed shows neither. Profile stays visible and the menu keeps three items
 * throughout.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityUserTabsTest extends ToeTestBase {

    @Test
    public void opensAtTheGivenTabAndJumpsWhenRunningWithTitleAndMenuPerTab() {
        logIn(signUp("tabs"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserTabs.class)
                .putExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 2);
        ActivityController<ActivityUserTabs> controller = Robolectric.buildActivity(ActivityUserTabs.class, intent).setup();
        ActivityUserTabs tabs = controller.get();
        // The condition is true from the start, so any effect of this call comes from waitUntil
        // itself rather than from waiting on a state; the same holds for the calls below.
        waitUntil(() -> true);
        assertTab(tabs, 2, "Requests", false, true);
        shadowOf(tabs).clickMenuItem(R.id.action_search);
        assertEquals(ActivitySearchUsers.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // The copy keeps every extra of the first intent and replaces only the position, so the
        // running activity receives a change of tab and nothing else.
        controller.newIntent(new Intent(intent).putExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 3));
        waitUntil(() -> true);
        assertTab(tabs, 3, "Chats", true, false);

        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(0).select();
        waitUntil(() -> true);
        assertTab(tabs, 0, "News Feed", false, false);
        shadowOf(tabs).clickMenuItem(R.id.action_profile);
        assertEquals(ActivityCreateProfile.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertTab(ActivityUserTabs tabs, int position, String title, boolean friends, boolean search) {
        // Tab bar and pager are checked separately, so a selected tab whose page did not follow,
        // or the reverse, fails here.
        assertEquals(position, ((TabLayout) tabs.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(position, ((ViewPager) tabs.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(title, tabs.getSupportActionBar().getTitle());
        Menu menu = shadowOf(tabs).getOptionsMenu();
        assertEquals(3, menu.size());
        assertTrue(menu.findItem(R.id.action_profile).isVisible());
        assertEquals(friends, menu.findItem(R.id.action_friends).isVisible());
        assertEquals(search, menu.findItem(R.id.action_search).isVisible());
    }
}
