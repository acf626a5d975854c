/*
 * Tests for the screen that lists users by name. The first opens it from the participants menu of
 * a new two-person group conversation; each row then opens that user's profile. The second checks
 * that the signed-in user's own row opens nothing and that an empty name list finishes the screen
 * at once.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityDisplayListOfUsersTest extends ToeTestBase {

    @Test
    public void aGroupChatsParticipantsOpenTheirProfiles() {
        logIn(signUp("chatter"));
        ToeUser first = signUp("member");
        ToeUser second = signUp("member");
        // A new conversation with two participant ids is all the messages screen needs for its
        // participants menu item to start the list.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ActivityMessages.class)
                .putExtra("conversation.new", true)
                .putExtra("participantsPicker-ids", new String[]{first.getUserName(), second.getUserName()});
        ActivityMessages messages = Robolectric.buildActivity(ActivityMessages.class, chat).setup().get();
        shadowOf(messages).clickMenuItem(R.id.action_participants);

        ActivityDisplayListOfUsers participants = openStarted(ActivityDisplayListOfUsers.class);
        ListView list = (ListView) participants.findViewById(R.id.users_list);
        // The two rows keep the order given, so row 1 shows the second member.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.network_user_username);
        assertEquals(second.getUserName(), name.getText().toString());
        // Clicking row 1 starts a profile screen whose FRIEND_USER_NAME extra is the second
        // member's name.
        shadowOf(list).performItemClick(1);
        assertEquals(second.getUserName(), shadowOf(participants).getNextStartedActivity()
                .getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
    }

    @Test
    public void myOwnNameOpensNothingAndNoNamesCloseTheList() {
        ToeUser me = logIn(signUp("listed"));
        ActivityDisplayListOfUsers list = open(new ArrayList<>(Arrays.asList(me.getUserName())));
        // Clicking the signed-in user's own row starts nothing and leaves the list open.
        shadowOf((ListView) list.findViewById(R.id.users_list)).performItemClick(0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());

        // With no names, the screen finishes during setup.
        assertTrue(open(new ArrayList<String>()).isFinishing());
    }

    /**
     * Builds the list screen with the given names passed under USERS_LIST.
     */
    private static ActivityDisplayListOfUsers open(ArrayList<String> names) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDisplayListOfUsers.class)
                .putStringArrayListExtra(ActivityDisplayListOfUsers.USERS_LIST, names);
        return Robolectric.buildActivity(ActivityDisplayListOfUsers.class, intent).setup().get();
    }
}
