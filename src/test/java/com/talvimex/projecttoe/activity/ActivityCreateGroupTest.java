/*
 * Robolectric tests for the group creation screen. The first test starts it from the user tabs for
 * a result, picks a picture, fills the form, makes the group private and submits. It then checks
 * the profile launch, the stored group and the refreshed list after the result goes back to the
 * tabs. The other tests cover local validation, where nothing is sent, and a name already taken on
 * the server; in both the screen stays open with no success toast.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateGroupTest extends ToeTestBase {

    @Test
    public void createsAPrivateGroupWithAPictureThatAppearsInMyGroups() throws Exception {
        ToeUser user = signUp("creator");
        ActivityUserTabs tabs = openTabs(user);
        ListView groups = tabs.findViewById(R.id.groups_list);
        // The groups list must have its adapter before the test moves on, so that it can be read
        // again after the new group is added.
        waitUntil(() -> groups.getAdapter() != null);
        click(tabs.findViewById(R.id.start_group_bttn));
        // The create screen is built from the intent the tabs started for a result, so its outcome
        // can later be delivered back as the answer to that request.
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        ActivityCreateGroup create = Robolectric.buildActivity(ActivityCreateGroup.class, started.intent).setup().get();

        click(create.findViewById(R.id.groupPic));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // Tapping the picture opens a GET_CONTENT picker, whose result carries the picture file
        // URI.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        String name = unique("Night owls ");
        ((EditText) create.findViewById(R.id.group_name)).setText(name);
        ((EditText) create.findViewById(R.id.group_description)).setText("For those awake at 3am");
        ((EditText) create.findViewById(R.id.group_keywords)).setText("sleep, insomnia");
        // Clicking this toggle makes the new group private, which is checked on the server below.
        click(create.findViewById(R.id.makeGroupPrivate));
        click(create.findViewById(R.id.add_group_bttn));

        waitUntil(() -> create.getString(R.string.create_network_successful).equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast a dialog follows; answering negative still starts the new
        // group's profile, passing the group id as an extra, and finishes this screen.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCreateGroupProfile.class.getName(), profile.getComponent().getClassName());
        assertTrue(create.isFinishing());

        // The stored name has spaces replaced by underscores, so a name such as "Night owls x" is
        // kept as "Night_owls_x".
        String formatted = name.replace(' ', '_');
        Network network = groupAs(user, profile.getStringExtra("Current_Network_Id"));
        assertEquals(formatted, network.getName());
        // The creator must be admin of the new private group.
        assertTrue(network.getIsPrivate() && network.getIsAdmin());
        assertEquals("sleep, insomnia", network.getKeywords());
        assertNotEquals(create.getString(R.string.default_profile_pic_name), network.getImage());

        // Hands the create screen's result code and intent to the tabs as if the started activity
        // had returned.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The list is waited on until it has more than four rows and row 2 holds a Network; the
        // new group is expected there, with its name shown after a hash sign.
        waitUntil(() -> groups.getAdapter().getCount() > 4 && groups.getAdapter().getItem(2) instanceof Network);
        assertEquals("#" + formatted, ((Network) groups.getAdapter().getItem(2)).getName());
    }

    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        logIn(signUp("creator"));
        ActivityCreateGroup create = Robolectric.buildActivity(ActivityCreateGroup.class).setup().get();
        EditText name = create.findViewById(R.id.group_name);
        EditText description = create.findViewById(R.id.group_description);
        EditText keywords = create.findViewById(R.id.group_keywords);

        click(create.findViewById(R.id.add_group_bttn));
        // With every field empty, the name length error is the one reported.
        assertEquals(create.getString(R.string.name_length), name.getError().toString());

        // A name holding an emoji surrogate pair and a description of blanks fail together on the
        // same submit.
        name.setText("Owls \uD83D\uDE0A");
        description.setText("   ");
        click(create.findViewById(R.id.add_group_bttn));
        assertEquals(create.getString(R.string.group_name_contain_emoji), name.getError().toString());
        assertEquals(create.getString(R.string.group_description_not_empty), description.getError().toString());

        name.setText("Owls");
        description.setText("Night people");
        keywords.setText("ab");
        // The save menu item checks the form the same way the button does; here the name passes
        // and the two-letter keywords fail the length rule.
        shadowOf(create).clickMenuItem(R.id.action_save_profile);
        assertNull(name.getError());
        assertEquals(create.getString(R.string.keywords_length), keywords.getError().toString());

        // No dialog, no toast and an open screen show that nothing was submitted.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void aNameAlreadyTakenIsReportedAndTheScreenStays() {
        ToeUser user = logIn(signUp("creator"));
        String name = unique("Taken");
        newGroup(user, name, "taken", false);
        ActivityCreateGroup create = Robolectric.buildActivity(ActivityCreateGroup.class).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText(name);
        ((EditText) create.findViewById(R.id.group_description)).setText("Again");
        ((EditText) create.findViewById(R.id.group_keywords)).setText("taken");
        click(create.findViewById(R.id.add_group_bttn));

        waitUntil(() -> shownDialogText() != null && shownDialogText().startsWith(create.getString(R.string.create_network_failed_dialog_title)));
        assertTrue(shownDialogText().endsWith("A group named #" + name + " already exists."));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }
}
