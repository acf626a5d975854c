/*
 * Tests for the group search screen. Typing a unique word limits the results to the groups this
 * test created. Each result row is found by group name, and its button joins the group. The
 * outcome is read from the toast and the row's member count, then confirmed on the server with
 * `groupAs`. A public group is joined at once, while a private one only gets a pending request. A
 * group deleted after the search shows the server's reason in an error dialog.
 */
package com.talvimex.projecttoe.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;

public class ActivityJoinGroupTest extends ToeTestBase {

    @Test
    public void findsGroupsAndJoinsAPublicOneAndAsksToJoinAPrivateOne() {
        ToeUser owner = signUp("owner");
        // A unique word, so the search returns only this test's two groups and the wait for 2 rows
        // is exact.
        String word = unique("Lantern");
        // Two groups share the word, with the last argument set to false for "Open" and true for
        // "Closed".
        String open = newGroup(owner, word + "Open", "light", false);
        String closed = newGroup(owner, word + "Closed", "light", true);
        ToeUser user = logIn(signUp("seeker"));
        ActivityJoinGroup search = Robolectric.buildActivity(ActivityJoinGroup.class).setup().get();
        ListView results = search.findViewById(R.id.list_search_result);
        ((AutoCompleteTextView) search.findViewById(R.id.autoCompleteSearch)).setText(word);
        waitUntil(() -> results.getAdapter() != null && results.getChildCount() == 2);

        View openRow = row(results, word + "Open");
        // Only the owner belongs so far, shown as "1 Person".
        assertEquals("1 Person", ((TextView) openRow.findViewById(R.id.num_search_users)).getText().toString());
        click(openRow.findViewById(R.id.group_wall_button));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.str_join_group_successful), ShadowToast.getTextOfLatestToast());
        // After the join, the same row reads "2 People" without a new search.
        assertEquals("2 People", ((TextView) openRow.findViewById(R.id.num_search_users)).getText().toString());

        // Clears the previous toast, so the next wait cannot pass on the old success message.
        ShadowToast.reset();
        click(row(results, word + "Closed").findViewById(R.id.group_wall_button));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.str_pending_request_sent), ShadowToast.getTextOfLatestToast());

        // On the server, the user has joined the public group, while the private one is pending
        // and not joined.
        assertTrue(groupAs(user, open).isJoined());
        Network asked = groupAs(user, closed);
        assertTrue(asked.getIsPending());
        assertFalse(asked.isJoined());
    }

    @Test
    public void joiningAGroupDeletedMeanwhileShowsTheServersReason() {
        ToeUser owner = signUp("owner");
        String word = unique("Gone");
        String id = newGroup(owner, word, "gone", false);
        logIn(signUp("seeker"));
        ActivityJoinGroup search = Robolectric.buildActivity(ActivityJoinGroup.class).setup().get();
        ListView results = search.findViewById(R.id.list_search_result);
        ((AutoCompleteTextView) search.findViewById(R.id.autoCompleteSearch)).setText(word);
        waitUntil(() -> results.getChildCount() == 1);
        // Deletes the group on the server after it has appeared in the results, so the screen
        // still shows its row.
        await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));

        click(row(results, word).findViewById(R.id.group_wall_button));
        waitUntil(() -> shownDialogText() != null);
        // The dialog joins the screen's title and the server's message with ": ".
        assertEquals(search.getString(R.string.join_group_error_dialog_title) + ": This group no longer exists.", shownDialogText());
    }

    /**
     * The result row whose group name view shows the given name.
     */
    private static View row(ListView list, String name) {
        return rowShowing(list, R.id.network_search_name, name);
    }
}
