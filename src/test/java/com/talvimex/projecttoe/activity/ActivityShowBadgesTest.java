/*
 * Tests the badge screen as opened from the user's profile. Icons are found by the drawable
 * resource each was created from, and each click's effect is read from the latest dialog. One test
 * reaches the screen from the profile as a new user; the other builds it from an intent whose
 * badge extras say all six badges are held, then requests the ambassador badge from the server.
 */
package com.talvimex.projecttoe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityShowBadgesTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void myBadgesAreShownAndExplained() {
        logIn(signUp("badged"));
        ActivityCreateProfile profile = Robolectric.buildActivity(ActivityCreateProfile.class).setup().get();
        TableRow row = (TableRow) profile.findViewById(R.id.badges_row1_layout);
        // The profile's first badge row fills asynchronously; five icons mean it has loaded.
        waitUntil(() -> row.getChildCount() == 5);
        click(row.getChildAt(0));
        ActivityShowBadges badges = openStarted(ActivityShowBadges.class);
        // The three rows of the badge screen hold eight icons in total.
        assertEquals(8, icons(badges).size());

        // The gray helper icon opens a dialog with the helper explanation.
        click(icon(badges, R.drawable.helper_gray));
        assertEquals(badges.getString(R.string.helper_badge_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        click(icon(badges, R.drawable.ambassador_badge_grayed));
        Dialog ambassador = ShadowDialog.getLatestDialog();
        // For a user without the badges, only the gray request button is available.
        assertEquals(View.GONE, ambassador.findViewById(R.id.request_badge_orange_bttn).getVisibility());
        click(ambassador.findViewById(R.id.request_badge_gray_bttn));
        assertEquals(badges.getString(R.string.request_badge) + ": " + badges.getString(R.string.not_able_to_request_ambassador_badge),
                shownDialogText());
    }

    /**
     * The extras are set by hand so the screen treats the user as holding badges 1 to 6, without
     * earning them on the server.
     */
    @Test
    public void aMemberWithAllSixBadgesRequestsTheAmbassadorBadgeOnce() {
        ToeUser me = logIn(signUp("ambassador"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowBadges.class)
                .putIntegerArrayListExtra("obtained_badges", new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6)))
                .putIntegerArrayListExtra("non_obtained_badges", new ArrayList<>(Arrays.asList(9, 10, 11)))
                .putExtra("ambassador_status", 0)
                .putExtra("is_coming_from_my_profile", true);
        ActivityShowBadges badges = Robolectric.buildActivity(ActivityShowBadges.class, intent).setup().get();

        click(icon(badges, R.drawable.ambassador_badge_grayed));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.request_badge_orange_bttn));
        String requested = badges.getString(R.string.request_badge) + ": " + badges.getString(R.string.ambassador_badge_requested);
        // The request goes to the server, so the test waits for the confirmation dialog.
        waitUntil(() -> requested.equals(shownDialogText()));
        // The server's ambassador field now reads 1.
        assertEquals(1, await(server.getProfileBadgesInBackground(me.getUserName(), me.getUserName(), me.getAccessToken())).getAmbassador());

        // A second request shows the pending message instead.
        click(icon(badges, R.drawable.ambassador_badge_grayed));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.request_badge_orange_bttn));
        assertEquals(badges.getString(R.string.request_badge) + ": " + badges.getString(R.string.ambassador_badge_pending),
                shownDialogText());
    }

    /**
     * Collects the children of the three badge rows, row by row; each child is cast to ImageView.
     */
    private static ArrayList<ImageView> icons(ActivityShowBadges badges) {
        ArrayList<ImageView> icons = new ArrayList<>();
        for (int row : new int[]{R.id.badges_row1_layout, R.id.badges_row2_layout, R.id.badges_row3_layout}) {
            ViewGroup group = (ViewGroup) badges.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                icons.add((ImageView) group.getChildAt(i));
            }
        }
        return icons;
    }

    /**
     * Matches icons through the Robolectric drawable shadow's source resource and fails the test
     * with an AssertionError when none matches.
     */
    private static ImageView icon(ActivityShowBadges badges, int drawable) {
        for (ImageView icon : icons(badges)) {
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable) {
                return icon;
            }
        }
        throw new AssertionError("no such badge");
    }
}
