/*
 * Tests for the group helpers screen. The screen is reached either from the owner's admin panel or
 * from an Intent carrying the group under "Current_Network". Each member row is found by name, and
 * its button toggles helper status. After each click the test polls the server through `groupAs`
 * for the member's admin flag, then checks the button's label. The second test covers a helper
 * removing themselves: a confirmation dialog appears first, and the screen finishes and opens the
 * group profile afterwards.
 */
package com.talvimex.projecttoe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityGroupAdminsTest extends ToeTestBase {

    /**
     * Lets a test make someone a helper directly on the server, without using the screen.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    /**
     * The button of the member's row in a list of member rows (as the admins and blocked screens
     * show them).
     */
    static Button buttonOf(ListView list, String userName) {
        // Finds the row by the name in its username view, then takes that row's helper button.
        return (Button) rowShowing(list, R.id.friend_userName, userName).findViewById(R.id.admin_helper_bttn);
    }

    @Test
    public void makeAndRemoveAHelper() {
        // The owner is the logged-in user, so this screen is the one an owner sees.
        ToeUser owner = logIn(signUp("chief"));
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, ann, bob);
        // Opens the owner's admin panel and taps its admins label, which starts the helpers screen
        // picked up on the next line.
        ActivityAdminPanelTest.openPanel(owner, groupId).findViewById(R.id.group_admins_lable).performClick();
        ListView list = (ListView) openStarted(ActivityGroupAdmins.class).findViewById(R.id.list_group_admins);
        // Waits for `bob`'s row as the sign that the member list has loaded.
        waitUntil(() -> rowShowing(list, R.id.friend_userName, bob.getUserName()) != null);
        // The owner's own row shows no helper button.
        assertEquals(View.GONE, buttonOf(list, owner.getUserName()).getVisibility());

        // The first click makes `ann` a helper. The test waits for the server to agree and then
        // checks that only `ann`'s label flipped.
        buttonOf(list, ann.getUserName()).performClick();
        waitUntil(() -> groupAs(ann, groupId).getIsAdmin());
        assertEquals("Remove helper", buttonOf(list, ann.getUserName()).getText().toString());
        assertEquals("Make helper", buttonOf(list, bob.getUserName()).getText().toString());

        // A second click on the same button undoes it, and the label returns to "Make helper".
        buttonOf(list, ann.getUserName()).performClick();
        waitUntil(() -> !groupAs(ann, groupId).getIsAdmin());
        assertEquals("Make helper", buttonOf(list, ann.getUserName()).getText().toString());
    }

    @Test
    public void removingYourselfAsksFirstAndReturnsToTheGroup() {
        ToeUser owner = signUp("chief");
        // Here `ann`, not the owner, is logged in, so her clicks act on herself.
        ToeUser ann = logIn(signUp("ann"));
        String groupId = newGroup(owner, unique("group"), "support", false);
        joinGroup(groupId, ann);
        // The owner makes `ann` a helper on the server before her screen opens.
        await(server.addAdminInBackground(groupId, ann.getUserName(), owner.getUserName(), owner.getAccessToken()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupAdmins.class);
        // Passes the group as `ann` sees it, so the screen starts with her view of her own admin
        // status.
        intent.putExtra("Current_Network", groupAs(ann, groupId));
        ActivityGroupAdmins admins = Robolectric.buildActivity(ActivityGroupAdmins.class, intent).setup().get();
        ListView list = (ListView) admins.findViewById(R.id.list_group_admins);
        waitUntil(() -> rowShowing(list, R.id.friend_userName, ann.getUserName()) != null);

        buttonOf(list, ann.getUserName()).performClick();
        // Removing yourself asks first, and the dialog text begins with "Remove helper: ".
        assertTrue(shownDialogText().startsWith("Remove helper: "));
        // Answering no and letting pending work settle must leave her admin flag unchanged on the
        // server.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertTrue(groupAs(ann, groupId).getIsAdmin());

        buttonOf(list, ann.getUserName()).performClick();
        // Confirming removes her. The screen then finishes and starts `ActivityCreateGroupProfile`
        // with the group's id, as the next lines check.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(admins::isFinishing);
        assertFalse(groupAs(ann, groupId).getIsAdmin());
        Intent group = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCreateGroupProfile.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getStringExtra("Current_Network_Id"));
    }
}
