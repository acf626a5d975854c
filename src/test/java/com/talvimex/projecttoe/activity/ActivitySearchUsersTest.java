/*
 * Tests the user search screen. Text typed into the search box starts server searches, and their
 * results fill a ListView whose rows either send a friend request through quick-add or open that
 * user's profile. Rows are found by the username they show. Requests are counted by scanning the
 * lines that ServerApiProvider logs. The tests cover friend requests, paging in steps of
 * USER_SEARCH_LIMIT, not listing a user twice, and offline behaviour through the shadow
 * ConnectivityManager.
 */
package com.talvimex.projecttoe.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySearchUsersTest extends ToeTestBase {

    /**
     * Used to change server state behind the screen's back, for example to block a user.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void foundUsersAreQuickAddedOrOpened() {
        ToeUser me = logIn(signUp("seeker"));
        ToeUser added = signUp("seekable");
        // Two sign-ups from the same base name give two distinct users that the same query
        // matches.
        ToeUser opened = signUp("seekable");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list_search_result);
        ((EditText) search.findViewById(R.id.autoCompleteSearch)).setText("seekable");
        waitUntil(() -> row(list, added) != null && row(list, opened) != null);

        View quickAdd = row(list, added).findViewById(R.id.quick_add_user_bttn);
        click(quickAdd);
        // The button hides as soon as it is clicked, before the server has answered.
        assertEquals(View.GONE, quickAdd.getVisibility());
        waitForToast(R.string.send_friend_request_success_msg);
        assertEquals("-1", relation(me, added));

        click(row(list, opened).findViewById(R.id.network_user_layout));
        // The profile opens asynchronously, so the test polls with peek, which leaves the intent
        // queued for the get call below.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(opened.getUserName(), shadowOf(search).getNextStartedActivityForResult().intent
                .getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }

    @Test
    public void quickAddIsOfferedToStrangersOnly() {
        ToeUser me = logIn(signUp("choosy"));
        // makeFriends returns the pickable user, so one match is a friend and the other a
        // stranger.
        ToeUser friend = makeFriends(signUp("pickable"), me);
        ToeUser stranger = signUp("pickable");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list_search_result);
        ((EditText) search.findViewById(R.id.autoCompleteSearch)).setText("pickable");
        waitUntil(() -> row(list, stranger) != null);
        assertEquals(View.GONE, row(list, friend).findViewById(R.id.quick_add_user_bttn).getVisibility());

        // The stranger blocks the searcher on the server, so the quick-add that follows fails with
        // the failure toast.
        await(server.blockFriendInBackground(stranger.getUserName(), me.getUserName(), stranger.getAccessToken()));
        click(row(list, stranger).findViewById(R.id.quick_add_user_bttn));
        waitForToast(R.string.send_friend_request_failed_msg);

        ((EditText) search.findViewById(R.id.autoCompleteSearch)).setText("pickable");
        waitUntil(() -> row(list, friend) != null && row(list, stranger) == null);
    }

    /**
     * Repeated layouts after a complete result must not repeat rows or keep requesting pages.
     */
    @Test
    public void aSearchListsEachUserOnceAndStopsAskingOnceAllAreShown() {
        logIn(signUp("twinseeker"));
        String name = unique("twin");
        List<String> twins = Arrays.asList(signUp(name).getUserName(), signUp(name).getUserName());
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list_search_result);
        EditText box = (EditText) search.findViewById(R.id.autoCompleteSearch);
        box.setText(name);
        waitUntil(() -> rowTexts(list, R.id.network_user_username).size() == 2);
        // Lets pending requests finish so the baseline count includes the whole first search.
        settle();
        int asked = searches();

        // a new search while the results show, and the list laid out again and again
        box.setText(name);
        // Each layout pass gives the list's scroll handling another chance to ask for a page;
        // three passes show it stops after one.
        for (int i = 0; i < 3; i++) {
            list.requestLayout();
            layOut(list);
            settle();
        }
        // its first page, then one empty page past it
        assertEquals(asked + 2, searches());
        // Both twins are listed once each, in the order they signed up.
        assertEquals(twins, rowTexts(list, R.id.network_user_username));
    }

    @Test
    public void aScrollWhileOfflineHidesTheSpinnerAndTheNextPageLoadsOnceOnline() {
        logIn(signUp("pageseeker"));
        String name = unique("paged");
        List<String> found = new ArrayList<>();
        // One user more than the page limit, so the first page is full and exactly one user is
        // left for the second page.
        for (int i = 0; i < ActivitySearchUsers.USER_SEARCH_LIMIT + 1; i++) {
            found.add(signUp(name).getUserName());
        }
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list_search_result);
        ((EditText) search.findViewById(R.id.autoCompleteSearch)).setText(name);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == ActivitySearchUsers.USER_SEARCH_LIMIT);

        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null makes the app see no
        // connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        layOut(list);
        settle();
        // Offline, the page request is dropped and the spinner is hidden instead of left spinning.
        assertEquals(View.GONE, search.findViewById(R.id.search_progressBar).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // requestLayout makes the next layOut a real pass, which is what asks for the next page
        // again.
        list.requestLayout();
        layOut(list);
        // Once online, the second page adds the last user: USER_SEARCH_LIMIT + 1 rows in total.
        waitUntil(() -> list.getAdapter().getCount() == found.size());
        assertEquals(View.GONE, search.findViewById(R.id.search_progressBar).getVisibility());
    }

    /**
     * The user searches the app has sent so far.
     */
    private static int searches() {
        // Counts the log lines under ServerApiProvider's class-name tag that start with "URL: "
        // and end with "/friends_search".
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ServerApiProvider.class.getName())) {
            count += item.msg.startsWith("URL: ") && item.msg.endsWith("/friends_search") ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the row showing the user's name, or null while no such row is laid out, which the
     * waits above rely on.
     */
    private static View row(ListView list, ToeUser user) {
        return rowShowing(list, R.id.network_user_username, user.getUserName());
    }
}
