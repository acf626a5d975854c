/*
 * Robolectric tests for the signed-in user's own profile screen. They check the name, friend and
 * review counts, and badge row. They save a description and picture through edit mode, refuse a
 * cancelled pick and an empty image file, and follow the links to lists, invites and therapy. A
 * direct ServerApiProvider reads the stored profile back, so saves are checked on the server as
 * well as on screen.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TableRow;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateProfileTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void myProfileShowsMeAndSavesMyEdits() throws Exception {
        ToeUser me = logIn(signUp("myself"));
        // Two friendships make the friend count read "2".
        makeFriends(signUp("pal"), me);
        makeFriends(signUp("mate"), me);
        ActivityCreateProfile profile = open();
        assertEquals(me.getUserName(), text(profile, R.id.profile_welcome_label));
        assertEquals("2", text(profile, R.id.number_of_friends_txt));
        assertEquals("(0)", text(profile, R.id.number_of_reviews_txt));
        // The first badge row is expected to hold exactly five children.
        assertEquals(5, ((TableRow) profile.findViewById(R.id.badges_row1_layout)).getChildCount());

        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        ((EditText) profile.findViewById(R.id.final_edit_description)).setText("Here to help");
        // Writes a real 300 by 300 PNG to a temporary file so the upload has a decodable image.
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(profile.findViewById(R.id.profile_tap_label));
        // Tapping the label starts a picker; nextStarted gives its intent, and the OK result
        // returns the file URI.
        shadowOf(profile).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(profile).clickMenuItem(R.id.action_save_profile);

        // Saving completes later; the toast marks its end before the stored profile is read.
        waitForToast(R.string.edit_profile_successful);
        Profile stored = await(server.getProfileBackground(me.getUserName(), me.getAccessToken()));
        assertEquals("Here to help", stored.getDescription());
        assertNotEquals(profile.getString(R.string.default_profile_pic_name), stored.getPicUrl());
        waitUntil(() -> "Here to help".equals(text(profile, R.id.profile_description)));
    }

    @Test
    public void aCancelledOrEmptyPictureIsNotSaved() throws Exception {
        ToeUser me = logIn(signUp("picky"));
        ActivityCreateProfile profile = open();
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        click(profile.findViewById(R.id.edit_profile_pic));
        // A cancelled pick with no data only shows the no-image toast.
        shadowOf(profile).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals(profile.getString(R.string.pickingNoImageLabel), ShadowToast.getTextOfLatestToast());

        click(profile.findViewById(R.id.edit_profile_pic));
        // A zero-byte file is accepted by the picker but rejected when saved. The dialog carries
        // the server's message, and the stored picture stays the default.
        File empty = File.createTempFile("empty", ".png");
        shadowOf(profile).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        shadowOf(profile).clickMenuItem(R.id.action_save_profile);
        String failed = profile.getString(R.string.edit_profile_failed_dialog_title) + ": No image was sent.";
        waitUntil(() -> failed.equals(shownDialogText()));
        assertEquals(profile.getString(R.string.default_profile_pic_name),
                await(server.getProfileBackground(me.getUserName(), me.getAccessToken())).getPicUrl());
    }

    @Test
    public void myProfileOpensMyListsInvitesAndTherapy() {
        logIn(signUp("opener"));
        ActivityCreateProfile profile = open();

        click(profile.findViewById(R.id.myPosts_linearLayout));
        assertEquals(ActivityProfileOwnerPosts.class.getName(), nextStarted().getComponent().getClassName());
        click(profile.findViewById(R.id.friends_linearLayout));
        assertEquals(ActivityFriendsUser.class.getName(), nextStarted().getComponent().getClassName());
        click(profile.findViewById(R.id.support_groups_linearLayout));
        assertEquals(ActivityProfileOwnerSupportGroups.class.getName(), nextStarted().getComponent().getClassName());

        click(profile.findViewById(R.id.profile_inviteFriends_button));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected invite text is the invite_friends_profile format filled with the app's
        // package name.
        assertEquals(String.format(profile.getString(R.string.invite_friends_profile), profile.getPackageName()),
                invite.getStringExtra(Intent.EXTRA_TEXT));

        click(profile.findViewById(R.id.try_online_therapy_btn));
        Dialog therapy = ShadowDialog.getLatestDialog();
        click(therapy.findViewById(R.id.therapy_try_it_btn));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    /**
     * Builds the screen and waits until the welcome label is non-empty and the first badge row has
     * children, which these tests take as the end of the first load.
     */
    private static ActivityCreateProfile open() {
        ActivityCreateProfile profile = Robolectric.buildActivity(ActivityCreateProfile.class).setup().get();
        waitUntil(() -> !text(profile, R.id.profile_welcome_label).isEmpty()
                && ((TableRow) profile.findViewById(R.id.badges_row1_layout)).getChildCount() > 0);
        return profile;
    }
}
