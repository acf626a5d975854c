/*
 * Robolectric tests of the group admin panel, each opening it through openPanel with the group as
 * its admin sees it. The tests cover the private switch and the pending requests count, the
 * premium upgrade prompt behind helper mode, and the premium downgrade. They also cover the
 * broadcast flow through ActivityAddPost and the helper mode explanation. Some tests set up group
 * state through the server API before opening the panel, then wait for the panel's background
 * loads before clicking. Results are checked by reloading the group through groupAs, which is also
 * how openPanel fills the panel's intent. Other test classes reuse openPanel.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityAdminPanelTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    /**
     * Opens the panel as the group profile's admin options do.
     */
    static ActivityAdminPanel openPanel(ToeUser admin, String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAdminPanel.class);
        // The Network extra is loaded through groupAs as this admin, so the panel starts from that
        // user's view of the group.
        intent.putExtra(ActivityAdminPanel.CURRENT_NETWORK, groupAs(admin, groupId));
        return Robolectric.buildActivity(ActivityAdminPanel.class, intent).setup().get();
    }

    @Test
    public void panelShowsThePendingRequestsAndMakesTheGroupPublic() {
        ToeUser owner = logIn(signUp("panel"));
        // The last argument true creates a private group, so ann and bob joining become two
        // pending requests rather than members.
        String groupId = newGroup(owner, unique("group"), "support", true);
        joinGroup(groupId, signUp("ann"), signUp("bob"));
        ActivityAdminPanel panel = openPanel(owner, groupId);
        Switch isPrivate = (Switch) panel.findViewById(R.id.makeNetworkPrivate);
        TextView pending = (TextView) panel.findViewById(R.id.pending_requests_label);
        // Both conditions are awaited because the panel fills the switch and the count from
        // background loads.
        waitUntil(() -> isPrivate.isChecked() && pending.getText().toString().equals("2 pending requests"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.pending_requests_layout).getVisibility());
        // showing the group's state is no change to report
        assertNotEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());

        // Unchecking the private switch makes the group public; RESULT_OK tells the opener the
        // group changed, and the pending section is hidden.
        isPrivate.performClick();
        waitUntil(() -> shadowOf(panel).getResultCode() == Activity.RESULT_OK);
        assertFalse(groupAs(owner, groupId).getIsPrivate());
        assertEquals(View.GONE, panel.findViewById(R.id.pending_requests_layout).getVisibility());
    }

    @Test
    public void declinedGroupUpgradeLeavesHelperModeOff() {
        ToeUser admin = logIn(premiumUser("helperless"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        ActivityAdminPanel panel = openPanel(admin, groupId);
        settle();

        Switch helperMode = (Switch) panel.findViewById(R.id.makeNetworkHelperMode);
        helperMode.performClick();
        // Turning on helper mode for a group that is not premium first asks to upgrade the group.
        assertTrue(shownDialogText().startsWith("Upgrade group to premium: "));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // The panel reports RESULT_OK even after the upgrade is declined, so the test waits on
        // that before checking the switch.
        waitUntil(() -> shadowOf(panel).getResultCode() == Activity.RESULT_OK);

        assertFalse(helperMode.isChecked());
        Network group = groupAs(admin, groupId);
        assertFalse(group.isPremium() || group.isHelper());
    }

    @Test
    public void downgradeEndsThePremiumAndHelperMode() {
        ToeUser admin = logIn(premiumUser("downgrade"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        // The group is made premium and put in helper mode through the API before the panel opens,
        // so the panel must show both from its load.
        await(server.upgradeNetworkInBackground(groupId, admin.getUserName(), admin.getAccessToken()));
        await(server.setIsHelperInBackground(groupId, true, admin.getUserName(), admin.getAccessToken()));
        ActivityAdminPanel panel = openPanel(admin, groupId);
        Switch helperMode = (Switch) panel.findViewById(R.id.makeNetworkHelperMode);
        waitUntil(helperMode::isChecked);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.premium_layout).getVisibility());

        panel.findViewById(R.id.downgrade_network).performClick();
        // The positive button confirms the downgrade dialog.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> panel.findViewById(R.id.premium_layout).getVisibility() == View.GONE);

        assertEquals("The group is no longer premium", ShadowToast.getTextOfLatestToast());
        assertFalse(helperMode.isChecked());
        Network group = groupAs(admin, groupId);
        assertFalse(group.isPremium() || group.isHelper());
    }

    @Test
    public void messageAllMembersPostsABroadcastAndOpensTheWall() {
        ToeUser admin = logIn(signUp("broadcaster"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        ActivityAdminPanel panel = openPanel(admin, groupId);

        panel.findViewById(R.id.message_all_users_lable).performClick();
        // peek leaves the intent queued for openStarted and keeps it so the post screen's result
        // can be handed back to the panel.
        Intent addPostIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityAddPost addPost = openStarted(ActivityAddPost.class);
        ((EditText) addPost.findViewById(R.id.new_post_txt)).setText("Meeting on Friday");
        shadowOf(addPost).clickMenuItem(R.id.action_addNewPost);
        waitUntil(addPost::isFinishing);
        // Handing ActivityAddPost's result to the panel, as the framework would, is what makes the
        // panel open the group wall.
        shadowOf(panel).receiveResult(addPostIntent, shadowOf(addPost).getResultCode(), null);

        Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityGroupWall.class.getName(), wall.getComponent().getClassName());
        assertEquals(groupId, ((Network) wall.getSerializableExtra(ActivityGroupWall.SELECTED_NETWORK)).getNetworkId());
        // The loader's arguments are passed as they stand; the broadcast is expected as the first
        // post returned.
        List<ToePost> posts = await(server.loadPostsInBackground(groupId, "10", "-1", "-1",
                admin.getUserName(), admin.getAccessToken(), "0"));
        assertEquals("Meeting on Friday", posts.get(0).getDescription());
        assertTrue(posts.get(0).isBroadcast());
    }

    @Test
    public void helperModeIsExplained() {
        ToeUser admin = logIn(signUp("explained"));
        ActivityAdminPanel panel = openPanel(admin, newGroup(admin, unique("group"), "support", false));

        panel.findViewById(R.id.learn_helper_mode_admin).performClick();
        // Only the title prefix is fixed; the explanation after it is not checked.
        assertTrue(shownDialogText().startsWith("Helper mode: "));
    }
}
