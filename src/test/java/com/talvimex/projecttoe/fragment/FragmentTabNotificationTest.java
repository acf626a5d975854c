/*
 * Robolectric tests of the notifications tab: paging on scroll, newer items on pull, opening a
 * tapped row, and deleting a row by swipe with undo, server refusal and offline cases.
 * openNotifications must run first in every test, because it sets the shared list field that
 * holder, rowText, tabView, pull and swipeLeft all read. The server's own copy is read through
 * serverNotifications, so each deletion or opened flag is checked where it is stored and not only
 * on screen. Time advances only when idle runs the paused main looper, so after each gesture the
 * helpers idle long enough for its animation and callbacks.
 */
package com.talvimex.projecttoe.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.adapter.ToeNotificationRecyclerViewAdapter;
import com.talvimex.projecttoe.adapter.ToeNotificationRecyclerViewAdapter.ToeNotificationViewHolder;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FragmentTabNotificationTest extends ToeTestBase {

    /**
     * The tab's RecyclerView, set by openNotifications; it is null until that call.
     */
    private RecyclerView list;

    @Test
    public void showsWhatOthersDidNewestFirstOlderOnScrollNewerOnPull() {
        ToeUser me = signUp("me");
        // Eleven requests give one full 10-row page plus one row left for the older page;
        // others.get(10) is the newest.
        List<ToeUser> others = friendRequestsTo(me, 11);
        openNotifications(me);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(others.get(10).getUserName() + " sent you a friend request", rowText(0));

        // An upward drag scrolls to the end and loads the older page. A second drag finds nothing
        // more, so the spinner hides and the count stays at 11.
        drag(list, 100, 300, 100, 20);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(others.get(0).getUserName() + " sent you a friend request", rowText(10));
        drag(list, 100, 300, 100, 20);
        waitUntil(() -> tabView(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(11, list.getAdapter().getItemCount());

        ToeUser late = friendRequestsTo(me, 1).get(0);
        // The list is returned to the top first, since a pull only refreshes from there.
        list.scrollToPosition(0);
        pull();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(late.getUserName() + " sent you a friend request", rowText(0));
    }

    // a screen tall enough to show the first page's 7th row, so a pull at the top also pages
    @Test
    @Config(qualifiers = "h915dp")
    public void aPullAtTheTopBringsTheNewestWhileOlderPagesRemain() {
        ToeUser me = signUp("me");
        friendRequestsTo(me, 11);
        openNotifications(me);
        // No scroll is made here; a count of 12 shows the 11 loaded rows were kept and the newest
        // was added in front.
        ToeUser late = friendRequestsTo(me, 1).get(0);

        pull();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(late.getUserName() + " sent you a friend request", rowText(0));
    }

    @Test
    public void tappingARowMarksItOpenedAndOpensTheScreenForItsType() {
        ToeUser me = signUp("me");
        ToeUser requester = friendRequestsTo(me, 1).get(0);
        ToeUser accepter = signUp("accepter");
        // The acceptance comes after the friend request, so it is the newest and takes row 0,
        // leaving the request at row 1.
        makeFriends(me, accepter);
        openNotifications(me);
        assertEquals(accepter.getUserName() + " accepted your friend request", rowText(0));

        // A friend-request row opens the tabs screen at position 2, the tab FragmentTabRequestTest
        // opens as requests.
        holder(1).notificationCardView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityUserTabs.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, 0));
        idle(100);
        // An opened row's card turns white, and the server's isOpened flag becomes "1" for that
        // notification.
        assertEquals(Color.WHITE, holder(1).notificationCardView.getCardBackgroundColor().getDefaultColor());
        waitUntil(() -> "1".equals(serverNotifications(me).get(1).getIsOpened()));
        assertEquals(requester.getUserName(), serverNotifications(me).get(1).getUsernameAddedBy());

        // An acceptance row opens a chat with the accepting user as the single participant.
        holder(0).notificationCardView.performClick();
        opened = nextStarted();
        assertEquals(ActivityMessages.class.getName(), opened.getComponent().getClassName());
        assertArrayEquals(new String[]{accepter.getUserName()}, opened.getStringArrayExtra("participantsPicker-ids"));
    }

    @Test
    public void swipingARowDeletesItOnTheServerUnlessUndone() {
        ToeUser me = signUp("me");
        friendRequestsTo(me, 1);
        openNotifications(me);

        // Undo clears the swiped flag before any request is sent, so the server still holds the
        // notification.
        swipeLeft(0);
        holder(0).undolayout.performClick();
        idle(100);
        assertFalse(holder(0).swiped);
        assertEquals(1, serverNotifications(me).size());

        swipeLeft(0);
        // After the second swipe the pull sends the pending delete. The list then empties,
        // refreshing stops and the no-notifications text shows.
        pull();
        waitUntil(() -> serverNotifications(me).isEmpty() && list.getAdapter().getItemCount() == 0);
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(View.VISIBLE, tabView(R.id.no_note_txt).getVisibility());
    }

    @Test
    public void aDeleteTheServerRefusesLeavesTheRow() {
        ToeUser me = signUp("me");
        friendRequestsTo(me, 2);
        openNotifications(me);
        // Logging out on the server makes the access token the screen holds invalid, so the delete
        // is refused.
        await(server().logoutInBackground(me.getUserName(), me.getAccessToken(), me.getSerialNo()));

        swipeLeft(0);
        // Tapping another row sends the pending delete. Its refusal must clear the swiped flag and
        // keep both rows.
        holder(1).notificationCardView.performClick();
        waitUntil(() -> !holder(0).swiped);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aSwipeOfTheLastRowWhileADeleteIsSentLeavesTheOtherRowsOpenable() {
        ToeUser me = signUp("me");
        friendRequestsTo(me, 2);
        openNotifications(me);
        ToeNotificationViewHolder last = holder(1);

        swipeLeft(0);
        last.notificationCardView.performClick();
        // the last row is swiped before the server has answered the delete of the first
        last.swiped = true;
        ((ToeNotificationRecyclerViewAdapter) list.getAdapter()).prepareDeleteNotification(last);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Drains every activity started so far, so the check below sees only what the later taps
        // start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        // After the overlapping deletes, the one remaining row must still open the tabs screen,
        // and exactly one notification must remain on the server.
        holder(0).notificationCardView.performClick();
        holder(0).notificationCardView.performClick();
        Intent opened = nextStarted();
        assertEquals(ActivityUserTabs.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, serverNotifications(me).size());
    }

    @Test
    public void aTapWithADeletePendingSendsItAndOfflineRowsNeitherPageSwipeNorOpen() {
        ToeUser me = signUp("me");
        // Twelve requests: the first page shows 10, and the server holds 12 until the delete goes
        // through.
        friendRequestsTo(me, 12);
        openNotifications(me);

        swipeLeft(0);
        holder(1).notificationCardView.performClick();
        // The tap only sends the pending delete and starts no activity. The list drops to 9 rows
        // while the server is left with 11.
        waitUntil(() -> list.getAdapter().getItemCount() == 9);
        assertEquals(11, serverNotifications(me).size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, scrolling loads no page, the spinner stays hidden, a swipe
        // leaves the row unswiped and a tap starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drag(list, 100, 300, 100, 20);
        idle(500);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tabView(R.id.progressBar).getVisibility());
        swipeLeft(0);
        assertFalse(holder(0).swiped);
        holder(0).notificationCardView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void openNotifications(ToeUser user) {
        ActivityUserTabs tabs = openTabs(user);
        list = tabs.findViewById(R.id.notifications_list);
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(4).select();
        waitUntil(() -> list.getAdapter().getItemCount() > 0 || tabView(R.id.no_note_txt).getVisibility() == View.VISIBLE);
    }

    /**
     * A new provider on the Robolectric application for each call.
     */
    private static ServerApiProvider server() {
        return new ServerApiProvider(RuntimeEnvironment.getApplication());
    }

    private static List<ToeNotification> serverNotifications(ToeUser user) {
        // Reads the user's notifications straight from the server, apart from anything the adapter
        // holds.
        return await(server().loadNotificationsInBackground(user.getUserName(), "50", null, "-1", user.getAccessToken()));
    }

    private ToeNotificationViewHolder holder(int position) {
        // Scrolls the position into view and runs the looper for 100 ms so its holder is bound;
        // the result can still be null if it is not.
        list.scrollToPosition(position);
        idle(100);
        return (ToeNotificationViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A view of the notifications tab (other tabs use the same ids).
     */
    private View tabView(int id) {
        // The list sits inside a SwipeRefreshLayout, whose parent is the tab's root, so the search
        // stays within this tab's views.
        return ((View) list.getParent().getParent()).findViewById(id);
    }

    private String rowText(int position) {
        return holder(position).txtViewNotificationDescription.getText().toString();
    }

    /**
     * Pulls the list down. Robolectric draws no frames, so the end of the spinner's settling
     * animation, on which SwipeRefreshLayout starts the refresh, is delivered here, after the
     * calls the drag started have returned, as a local server's do while the spinner settles.
     */
    private void pull() {
        SwipeRefreshLayout pullable = (SwipeRefreshLayout) list.getParent();
        // Runs pending work first so the drag starts from a settled list.
        idle(100);
        drag(pullable, 100, 10, 100, 400);
        settle();
        // The spinner child is matched by its simple class name. If none matches, no animation end
        // is delivered and no refresh starts.
        for (int i = 0; i < pullable.getChildCount(); i++) {
            if (pullable.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                    animationEnd.setAccessible(true);
                    animationEnd.invoke(pullable.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    // A failed reflective call fails the test rather than being skipped silently.
                    throw new AssertionError(e);
                }
            }
        }
    }

    private void swipeLeft(int position) {
        View row = holder(position).itemView;
        // Drags from just inside the right edge to x = 5, 20 px below the row's top, so the whole
        // move stays within that row.
        drag(list, list.getWidth() - 10, row.getTop() + 20, 5, row.getTop() + 20);
        // One second lets the swipe animation finish before the holder's swiped flag is read.
        idle(1000);
    }

    /**
     * Advances the paused main looper by the given time, running whatever falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
