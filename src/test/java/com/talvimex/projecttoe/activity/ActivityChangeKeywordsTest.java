/*
 * Robolectric tests of the change keywords screen, which loads the group's keywords in the
 * background and saves them with the action_save_profile menu item. A save from the admin panel
 * returns RESULT_OK. The panel then finishes with RESULT_OK and starts a fresh copy of itself.
 * Empty keywords are refused on the field. A group deleted after loading makes the save fail with
 * a dialog carrying the server's reason. A group deleted before loading leaves the field empty,
 * and the save then neither finishes the screen nor shows a toast.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChangeKeywordsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void theAdminChangesTheKeywordsFromThePanelWhichReloads() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Words"), "old words", false);
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(owner, id);
        panel.findViewById(R.id.group_keywords_lable).performClick();
        Intent keywordsIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityChangeKeywords screen = openStarted(ActivityChangeKeywords.class);
        EditText keywords = screen.findViewById(R.id.change_keywords_txt);
        // The field is filled from the server in the background; waiting for text means the load
        // has finished.
        waitUntil(() -> keywords.length() > 0);

        keywords.setText("new, words");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_keywords_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("new, words", groupAs(owner, id).getKeywords());

        // a changed group reloads the panel, which tells its opener
        shadowOf(panel).receiveResult(keywordsIntent, shadowOf(screen).getResultCode(), null);
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        // openStarted only succeeds if the panel has started a new ActivityAdminPanel.
        openStarted(ActivityAdminPanel.class);
    }

    @Test
    public void emptyKeywordsAreRefusedAndAFailedSaveIsReported() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Words"), "old words", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChangeKeywords.class)
                .putExtra(ActivityChangeKeywords.CURRENT_NETWORK_ID, id);
        ActivityChangeKeywords screen = Robolectric.buildActivity(ActivityChangeKeywords.class, intent).setup().get();
        EditText keywords = screen.findViewById(R.id.change_keywords_txt);
        waitUntil(() -> keywords.length() > 0);

        // Keywords of only spaces count as empty.
        keywords.setText("  ");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        assertEquals(screen.getString(R.string.keywords_not__empty_msg), keywords.getError().toString());

        // The group is deleted after the keywords were loaded, so the next save reaches the server
        // and fails there.
        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));
        keywords.setText("too, late");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        waitUntil(() -> shownDialogText() != null);
        // The dialog message wraps the server's reason in changeKeywords_failed_msg.
        assertEquals(screen.getString(R.string.changeKeywords_failed_dialog_title) + ": "
                + screen.getString(R.string.changeKeywords_failed_msg, "This group no longer exists."), shownDialogText());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savingAfterTheGroupFailedToLoadKeepsTheScreen() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Words"), "old words", false);
        // Deleting the group before the screen opens makes its load fail, which leaves the field
        // empty.
        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChangeKeywords.class)
                .putExtra(ActivityChangeKeywords.CURRENT_NETWORK_ID, id);
        ActivityChangeKeywords screen = Robolectric.buildActivity(ActivityChangeKeywords.class, intent).setup().get();
        settle();

        EditText keywords = screen.findViewById(R.id.change_keywords_txt);
        assertEquals("", keywords.getText().toString());
        keywords.setText("new, words");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        // settle runs any queued work, so the checks below see the save's full outcome.
        settle();
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
