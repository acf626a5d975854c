package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityPendingRequestsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    private String privateGroupAskedBy(ToeUser owner, ToeUser... askers) {
        String groupId = createGroup(owner, true);
        for (ToeUser asker : askers) {
            await(server.joinNetworkInBackGround(asker.getUserName(), asker.getAccessToken(), groupId));
        }
        return groupId;
    }

    private static View rowOf(RecyclerView list, String userName) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.pending_userName)).getText().toString().equals(userName)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void acceptAndDenyFromTheAdminPanel() {
        ToeUser owner = logIn(signUp("gatekeeper"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = privateGroupAskedBy(owner, ann, bob);
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(owner, groupId);
        panel.findViewById(R.id.pending_requests_label).performClick();
        Intent pendingIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityPendingRequests pending = openStarted(ActivityPendingRequests.class);
        RecyclerView list = (RecyclerView) pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null && rowOf(list, bob.getUserName()) != null);

        rowOf(list, ann.getUserName()).findViewById(R.id.add_pending_bttn).performClick();
        waitUntil(() -> rowOf(list, ann.getUserName()) == null);
        rowOf(list, bob.getUserName()).findViewById(R.id.remove_pending_request_bttn).performClick();
        waitUntil(() -> rowOf(list, bob.getUserName()) == null);

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(groupAs(ann, groupId).isJoined());
        Network bobsView = groupAs(bob, groupId);
        assertFalse(bobsView.isJoined() || bobsView.getIsPending());
        // the panel reloads to show the new count
        shadowOf(panel).receiveResult(pendingIntent, shadowOf(pending).getResultCode(), null);
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
    }

    @Test
    public void offlineTapSendsNothingAndKeepsTheButtonsUsable() {
        ToeUser owner = logIn(signUp("offline"));
        ToeUser ann = signUp("ann");
        String groupId = privateGroupAskedBy(owner, ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPendingRequests.class);
        intent.putExtra(ActivityPendingRequests.CURRENT_NETWORK_ID, groupId);
        ActivityPendingRequests pending = Robolectric.buildActivity(ActivityPendingRequests.class, intent).setup().get();
        RecyclerView list = (RecyclerView) pending.findViewById(R.id.pending_requests_list);
        waitUntil(() -> rowOf(list, ann.getUserName()) != null);

        ConnectivityManager connectivity = (ConnectivityManager) pending.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View row = rowOf(list, ann.getUserName());
        row.findViewById(R.id.add_pending_bttn).performClick();
        row.findViewById(R.id.remove_pending_request_bttn).performClick();
        settle();

        assertTrue(row.findViewById(R.id.add_pending_bttn).isEnabled());
        assertTrue(row.findViewById(R.id.remove_pending_request_bttn).isEnabled());
        assertTrue(groupAs(ann, groupId).getIsPending());
    }
}
