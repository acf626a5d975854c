/*
 * Tests the screen listing requests to join a group. It covers accepting and refusing from the
 * admin panel, taps made while offline, an accept that the server refuses after the request was
 * withdrawn, and the spinner when paging past the end. Every group here is created with true as
 * the last newGroup argument, and users added with joinGroup then appear as pending rows. After
 * each action, the server's state is read from the requester's side with groupAs.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityPendingRequestsTest extends ToeTestBase {

    /**
     * Returns the row whose user-name view shows the name, or null once that row has been removed.
     */
    private static View rowOf(RecyclerView list, String userName) {
        return rowShowing(list, R.id.pending_userName, userName);
    }

    @Test
    public void acceptAndDenyFromTheAdminPanel() {
        ToeUser owner = logIn(signUp("gatekeeper"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = newGroup(owner, unique("group"), "support", true);
        joinGroup(groupId, ann, bob);
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(owner, groupId);
        panel.findViewById(R.id.pending_requests_label).performClick();
        // This intent is kept so that the panel can later be handed the pending screen's result
        // for the same request.
        Intent pendingIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityPendingRequests pending = openStarted(ActivityPendingRequests.class);
        RecyclerView list = (RecyclerView) pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null && rowOf(list, bob.getUserName()) != null);

        // Each action is awaited until its row is gone before the next one starts. Bob's row is
        // therefore looked up in the updated list.
        rowOf(list, ann.getUserName()).findViewById(R.id.add_pending_bttn).performClick();
        waitUntil(() -> rowOf(list, ann.getUserName()) == null);
        rowOf(list, bob.getUserName()).findViewById(R.id.remove_pending_request_bttn).performClick();
        waitUntil(() -> rowOf(list, bob.getUserName()) == null);

        assertEquals(0, list.getAdapter().getItemCount());
        // Accepting must make ann a member. Refusing must leave bob neither joined nor still
        // pending.
        assertTrue(groupAs(ann, groupId).isJoined());
        Network bobsView = groupAs(bob, groupId);
        assertFalse(bobsView.isJoined() || bobsView.getIsPending());
        // the panel reloads to show the new count
        shadowOf(panel).receiveResult(pendingIntent, shadowOf(pending).getResultCode(), null);
        // Given the pending screen's result code, the panel must finish itself with RESULT_OK.
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
    }

    @Test
    public void offlineTapSendsNothingAndKeepsTheButtonsUsable() {
        ToeUser owner = logIn(signUp("offline"));
        ToeUser ann = signUp("ann");
        String groupId = newGroup(owner, unique("group"), "support", true);
        joinGroup(groupId, ann);
        // Here the screen is started directly, with the group id extra, rather than from the
        // panel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPendingRequests.class);
        intent.putExtra(ActivityPendingRequests.CURRENT_NETWORK_ID, groupId);
        ActivityPendingRequests pending = Robolectric.buildActivity(ActivityPendingRequests.class, intent).setup().get();
        RecyclerView list = (RecyclerView) pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null);

        ConnectivityManager connectivity = (ConnectivityManager) pending.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after the rows have loaded, so only the two taps run offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Both buttons are tapped on the same row. Afterwards both must still be enabled and ann
        // must still be pending on the server.
        View row = rowOf(list, ann.getUserName());
        row.findViewById(R.id.add_pending_bttn).performClick();
        row.findViewById(R.id.remove_pending_request_bttn).performClick();
        settle();

        assertTrue(row.findViewById(R.id.add_pending_bttn).isEnabled());
        assertTrue(row.findViewById(R.id.remove_pending_request_bttn).isEnabled());
        assertTrue(groupAs(ann, groupId).getIsPending());
    }

    @Test
    public void anAcceptTheServerRefusesKeepsTheRowAndSaysWhy() {
        ToeUser owner = logIn(signUp("doorman"));
        ToeUser ann = signUp("ann");
        String group = unique("group");
        String groupId = newGroup(owner, group, "support", true);
        joinGroup(groupId, ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPendingRequests.class)
                .putExtra(ActivityPendingRequests.CURRENT_NETWORK_ID, groupId);
        RecyclerView list = Robolectric.buildActivity(ActivityPendingRequests.class, intent).setup().get().findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null);
        // ann withdraws her request
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).leaveNetworkInBackGround(ann.getUserName(), ann.getAccessToken(), groupId));

        // Ann withdrew before the accept was sent, so the server refuses. The toast names her and
        // the group (with a leading '#'), and her row must stay in the list.
        rowOf(list, ann.getUserName()).findViewById(R.id.add_pending_bttn).performClick();
        String refusal = "There is no request from " + ann.getUserName() + " to join #" + group + ".";
        waitUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(rowOf(list, ann.getUserName()));
    }

    @Test
    public void scrollingToTheEndOfflineTakesTheSpinnerAway() {
        ToeUser owner = logIn(signUp("offline"));
        ToeUser ann = signUp("ann");
        String groupId = newGroup(owner, unique("group"), "support", true);
        joinGroup(groupId, ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPendingRequests.class)
                .putExtra(ActivityPendingRequests.CURRENT_NETWORK_ID, groupId);
        ActivityPendingRequests pending = Robolectric.buildActivity(ActivityPendingRequests.class, intent).setup().get();
        RecyclerView list = pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null);

        ConnectivityManager connectivity = (ConnectivityManager) pending.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The drag up the list reaches its end and would start a page load. With no network, the
        // progress bar must end hidden.
        drag(list, 100, 300, 100, 20);
        settle();

        assertEquals(View.GONE, pending.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void anEmptyPageAtTheEndStillLetsTheNextScrollLoadNewRequests() {
        ToeUser owner = logIn(signUp("pager"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = newGroup(owner, unique("group"), "support", true);
        joinGroup(groupId, ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPendingRequests.class)
                .putExtra(ActivityPendingRequests.CURRENT_NETWORK_ID, groupId);
        ActivityPendingRequests pending = Robolectric.buildActivity(ActivityPendingRequests.class, intent).setup().get();
        RecyclerView list = pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null);

        // The first drag past ann's single row finds no new requests and hides the spinner. After
        // bob joins, a second drag must still fetch a page and show his row, so an empty page must
        // not stop later loads.
        drag(list, 100, 300, 100, 20);
        settle();
        assertEquals(View.GONE, pending.findViewById(R.id.progressBar).getVisibility());
        joinGroup(groupId, bob);
        drag(list, 100, 300, 100, 20);
        waitUntil(() -> rowOf(list, bob.getUserName()) != null);
    }
}
