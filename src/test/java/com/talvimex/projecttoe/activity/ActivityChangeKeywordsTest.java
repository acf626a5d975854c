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
import static org.robolectric.Shadows.shadowOf;

public class ActivityChangeKeywordsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void theAdminChangesTheKeywords() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Words"), "old words", false);
        ActivityChangeKeywords screen = open(id);

        EditText keywords = screen.findViewById(R.id.change_keywords_txt);
        keywords.setText("new, words");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);

        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_keywords_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("new, words", await(server.getNetworkInBackground(owner.getUserName(), owner.getAccessToken(), id)).getKeywords());
    }

    @Test
    public void emptyKeywordsAreRefusedAndAFailedSaveIsReported() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Words"), "old words", false);
        ActivityChangeKeywords screen = open(id);
        EditText keywords = screen.findViewById(R.id.change_keywords_txt);

        keywords.setText("  ");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        assertEquals(screen.getString(R.string.keywords_not__empty_msg), keywords.getError().toString());

        await(server.deleteNetworkInBackGround(owner.getUserName(), owner.getAccessToken(), id));
        keywords.setText("too, late");
        shadowOf(screen).clickMenuItem(R.id.action_save_profile);
        waitUntil(() -> shownDialogText() != null);
        assertEquals(screen.getString(R.string.changeKeywords_failed_dialog_title) + ": "
                + screen.getString(R.string.changeKeywords_failed_msg, "This group no longer exists."), shownDialogText());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static ActivityChangeKeywords open(String networkId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChangeKeywords.class);
        intent.putExtra(ActivityChangeKeywords.CURRENT_NETWORK_ID, networkId);
        ActivityChangeKeywords screen = Robolectric.buildActivity(ActivityChangeKeywords.class, intent).setup().get();
        waitUntil(() -> ((EditText) screen.findViewById(R.id.change_keywords_txt)).length() > 0);
        return screen;
    }
}
