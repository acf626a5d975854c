/*
 * Checks that a member of a premium owner's group, upgraded and set to helper mode on the server,
 * sees a dialog starting with "Helper mode: " the first time the group profile opens. The server
 * must then mark the group as educated for that member, and a second open must show no dialog.
 */
package com.talvimex.projecttoe.util;

import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

/**
 * The helper-mode explanation a member of a group in helper mode gets once, on the group profile.
 */
public class UtilitiesEducateWithHelperTest extends ToeTestBase {

    @Test
    public void memberIsToldAboutHelperModeOnce() {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        ToeUser owner = premiumUser("helped");
        String groupId = newGroup(owner, unique("group"), "support", false);
        await(server.upgradeNetworkInBackground(groupId, owner.getUserName(), owner.getAccessToken()));
        await(server.setIsHelperInBackground(groupId, true, owner.getUserName(), owner.getAccessToken()));
        ToeUser member = logIn(signUp("member"));
        joinGroup(groupId, member);

        openGroupProfile(groupId);
        waitUntil(() -> shownDialogText() != null && shownDialogText().startsWith("Helper mode: "));
        waitUntil(() -> groupAs(member, groupId).isEducatedWithHelper());

        // Clearing the recorded dialogs makes the null check below see only dialogs from the
        // second open.
        ShadowDialog.reset();
        openGroupProfile(groupId);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
