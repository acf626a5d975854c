/*
 * Tests the groups tab of ActivityUserTabs: one ListView shows the user's groups and the
 * recommended groups, each section opened by header views. Each test creates groups on the server
 * through inherited helpers, opens the tabs as a member and waits for the adapter. It then
 * refreshes by calling the SwipeRefreshLayout's listener directly, scrolls to the end to page in
 * more groups, or presses a row's join button. section reads the group names under a given header,
 * and row finds the view showing a given name.
 */
package com.talvimex.projecttoe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FragmentTabGroupsTest extends ToeTestBase {

    @Test
    public void showsMyAndRecommendedGroupsRefreshesAndLoadsMoreOnScroll() {
        ToeUser owner = signUp("owner");
        ToeUser user = signUp("user");
        // A unique keyword, which is also a name suffix, keeps these groups apart from those made
        // by other tests, so the sections can be compared exactly.
        String keyword = unique("kw");
        for (String mine : Arrays.asList("MineA", "MineB")) {
            String id = newGroup(owner, mine + keyword, keyword, false);
            joinGroup(id, user);
        }
        // Eleven groups are one more than the ten shown at first, so scrolling to the end has a
        // further page to load.
        for (int i = 0; i < 11; i++) {
            newGroup(owner, "Rec" + i + keyword, keyword, false);
        }

        ActivityUserTabs tabs = openTabs(user);
        ListView list = tabs.findViewById(R.id.groups_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("#MineA" + keyword, "#MineB" + keyword), section(list, 0));
        assertEquals(10, section(list, 1).size());

        // This group is made after the list has loaded, so it can only appear through the refresh.
        newGroup(owner, "Fresh" + keyword, keyword, false);
        SwipeRefreshLayout swipe = tabs.findViewById(R.id.swipeRefresh_groups);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> section(list, 1).contains("#Fresh" + keyword));

        // Selecting the last item scrolls to the end of the list, which loads the next page of
        // recommended groups.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> section(list, 1).size() > 10);
        // The loading spinner must be gone before the full list is read.
        waitUntil(() -> tabs.findViewById(R.id.progressbar_loading_groups).getVisibility() == View.GONE);
        List<String> recommended = section(list, 1);
        for (int i = 0; i < 11; i++) {
            assertTrue(recommended.contains("#Rec" + i + keyword));
        }
    }

    @Test
    public void aRefreshTheServerRefusesStopsTheSpinnerAndLeavesTheList() {
        ToeUser owner = signUp("owner");
        ToeUser user = signUp("user");
        String keyword = unique("kw");
        joinGroup(newGroup(owner, "Mine" + keyword, keyword, false), user);

        ActivityUserTabs tabs = openTabs(user);
        ListView list = tabs.findViewById(R.id.groups_list);
        waitUntil(() -> list.getAdapter() != null);
        // Logging the user out on the server makes the next request with this token fail.
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).logoutInBackground(user.getUserName(), user.getAccessToken(), user.getSerialNo()));

        SwipeRefreshLayout swipe = tabs.findViewById(R.id.swipeRefresh_groups);
        // The spinner is turned on by hand, as a pull would do, so the test can check that the
        // failed refresh turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        assertFalse(swipe.isRefreshing());
        // The failed refresh leaves the list's contents as they were.
        assertEquals(Arrays.asList("#Mine" + keyword), section(list, 0));
    }

    @Test
    public void joiningARecommendedGroupMovesItToMyGroups() {
        ToeUser owner = signUp("owner");
        ToeUser user = signUp("user");
        String keyword = unique("kw");
        String mine = newGroup(owner, "Mine" + keyword, keyword, false);
        joinGroup(mine, user);
        newGroup(owner, "Other" + keyword, keyword, false);
        String id = newGroup(owner, "Joinme" + keyword, keyword, false);

        ActivityUserTabs tabs = openTabs(user);
        ListView list = tabs.findViewById(R.id.groups_list);
        waitUntil(() -> list.getAdapter() != null);
        // In a recommended row, group_wall_bttn joins the group.
        click(row(list, "#Joinme" + keyword).findViewById(R.id.group_wall_bttn));
        waitUntil(() -> section(list, 0).contains("#Joinme" + keyword));

        assertEquals(tabs.getString(R.string.str_join_group_successful), ShadowToast.getTextOfLatestToast());
        // The count of 2 covers the owner and the user who just joined.
        assertEquals("2 People", ((TextView) row(list, "#Joinme" + keyword).findViewById(R.id.num_users)).getText().toString());
        assertFalse(section(list, 1).contains("#Joinme" + keyword));
        // The join is also checked on the server, not only in the list.
        assertTrue(groupAs(user, id).isJoined());
    }

    @Test
    public void joiningAGroupDeletedMeanwhileSaysWhyAndLeavesTheRow() {
        ToeUser owner = signUp("owner");
        ToeUser user = signUp("user");
        String keyword = unique("kw");
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        String mine = newGroup(owner, "Mine" + keyword, keyword, false);
        joinGroup(mine, user);
        String id = newGroup(owner, "Gone" + keyword, keyword, false);

        ActivityUserTabs tabs = openTabs(user);
        ListView list = tabs.findViewById(R.id.groups_list);
        waitUntil(() -> list.getAdapter() != null);
        // The group is deleted after the list has loaded, so its row is still shown when the join
        // is tried.
        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));
        click(row(list, "#Gone" + keyword).findViewById(R.id.group_wall_bttn));

        waitUntil(() -> "This group no longer exists.".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays under recommended, and my groups are unchanged.
        assertTrue(section(list, 1).contains("#Gone" + keyword));
        assertEquals(Arrays.asList("#Mine" + keyword), section(list, 0));
    }

    /**
     * The group names the list shows in its first (my groups) or second (recommended) section.
     */
    private static List<String> section(ListView list, int index) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each View item is a header; a name is collected only while exactly index + 2 headers
        // have been passed. Section 0 is therefore the rows after the second header and section 1
        // the rows after the third.
        int headers = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof View) {
                headers++;
            } else if (headers == index + 2) {
                names.add(((Network) item).getName());
            }
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // The row whose network_name text equals the name, such as "#Joinme…".
        return rowShowing(list, R.id.network_name, name);
    }
}
