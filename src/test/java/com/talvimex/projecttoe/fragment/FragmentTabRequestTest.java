/*
 * Robolectric tests of the friend-requests tab. Each test signs a user in, sends or deletes
 * requests on the server, and then drives the ListView that openRequests returns. Rows are found
 * by the user name shown in them. Each answer the test gives is then checked against the server's
 * relation between the two users. The first test answers two incoming requests and acts on two
 * suggestions. The second withdraws a request before it is answered and expects the failed answer
 * to reload the list empty.
 */
package com.talvimex.projecttoe.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentTabRequestTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void requestsAreAnsweredAndSuggestionsAddedOrDismissed() {
        // Two users send requests to this user, and two more exist only to appear as suggestions.
        ToeUser me = logIn(signUp("requested"));
        ToeUser accepted = sendFriendRequest(signUp("confirmed"), me);
        ToeUser denied = sendFriendRequest(signUp("denied"), me);
        ToeUser added = signUp("suggestedadd");
        ToeUser dismissed = signUp("suggestedno");
        ListView list = openRequests();
        // The test waits for the last suggestion's row before acting on any row.
        waitUntil(() -> row(list, dismissed) != null);

        View request = row(list, accepted);
        // Tapping a request row opens that user's profile, and on a request row the add button
        // reads as confirm.
        click(request);
        assertEquals(accepted.getUserName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
        assertEquals(list.getContext().getString(R.string.confirm_friend),
                ((TextView) request.findViewById(R.id.add_friend_bttn)).getText().toString());
        click(request.findViewById(R.id.add_friend_bttn));
        click(row(list, denied).findViewById(R.id.remove_friend_bttn));
        click(row(list, added).findViewById(R.id.add_friend_bttn));
        click(row(list, dismissed).findViewById(R.id.remove_friend_bttn));
        // Accepting a request and dismissing a suggestion take their rows off the list at once,
        // without waiting for the server.
        assertNull(row(list, accepted));
        assertNull(row(list, dismissed));

        // The server's relation for each answered user is polled until all three match the
        // expected codes.
        waitUntil(() -> "2".equals(relation(me, accepted)) && "3".equals(relation(me, denied))
                && "-1".equals(relation(me, added)));
        // The dismissed user must no longer be among this user's suggestions on the server.
        assertTrue(await(server.getUserSuggestionFriendInBackground(me.getUserName(), me.getAccessToken(), "100", 0))
                .stream().noneMatch(user -> user.getUserName().equals(dismissed.getUserName())));
    }

    @Test
    public void aFailedAnswerReloadsTheList() {
        ToeUser me = logIn(signUp("reloaded"));
        ToeUser withdrawn = sendFriendRequest(signUp("withdrawing"), me);
        ListView list = openRequests();
        waitUntil(() -> row(list, withdrawn) != null);
        // The sender deletes the request on the server first, so the confirm below is answered
        // with a failure.
        await(server.deleteFriendInBackground(withdrawn.getUserName(), me.getUserName(), withdrawn.getAccessToken()));

        click(row(list, withdrawn).findViewById(R.id.add_friend_bttn));
        String none = list.getContext().getString(R.string.no_friend_requests);
        waitUntil(() -> {
            row(list, withdrawn);
            // After the reload the list holds only the no-requests message, which it shows as its
            // second child.
            return list.getChildAt(1) instanceof TextView && none.equals(((TextView) list.getChildAt(1)).getText().toString());
        });
        assertEquals("4", relation(me, withdrawn));
    }

    private static ListView openRequests() {
        // Builds the tabs screen with no extras, for the user already logged in, and selects tab
        // index 2.
        ActivityUserTabs tabs = Robolectric.buildActivity(ActivityUserTabs.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return (ListView) tabs.findViewById(R.id.requests_list);
    }

    /**
     * Finds a row by the user name shown in its friend_userName view; it is null while no row
     * shows that name.
     */
    private static View row(ListView list, ToeUser user) {
        return rowShowing(list, R.id.friend_userName, user.getUserName());
    }
}
