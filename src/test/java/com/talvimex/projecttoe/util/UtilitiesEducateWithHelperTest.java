package com.talvimex.projecttoe.util;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The helper-mode explanation a member of a group in helper mode gets once, on the group profile.
 */
public class UtilitiesEducateWithHelperTest extends ToeTestBase {

    private static void openProfile(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateGroupProfile.class);
        intent.putExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID, groupId);
        Robolectric.buildActivity(ActivityCreateGroupProfile.class, intent).setup();
    }

    @Test
    public void memberIsToldAboutHelperModeOnce() {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        ToeUser owner = signUp("helped");
        await(server.addPremiumSubscriptionInBackground(owner.getUserName(), owner.getAccessToken(), "monthly", 4.99f, "token", "google_play"));
        String groupId = createGroup(owner, false);
        await(server.upgradeNetworkInBackground(groupId, owner.getUserName(), owner.getAccessToken()));
        await(server.setIsHelperInBackground(groupId, true, owner.getUserName(), owner.getAccessToken()));
        ToeUser member = logIn(signUp("member"));
        await(server.joinNetworkInBackGround(member.getUserName(), member.getAccessToken(), groupId));

        openProfile(groupId);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertEquals("Helper mode", ((TextView) explanation.findViewById(R.id.alertTitle)).getText().toString());
        waitUntil(() -> groupAs(member, groupId).isEducatedWithHelper());

        ShadowDialog.reset();
        openProfile(groupId);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
