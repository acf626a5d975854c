/*
 * Robolectric tests of the group boost screen and its purchase through ActivityBillingDialog. Each
 * test saves the intent that opened the store or the boost screen with peek, then hands the
 * screen's result back with receiveResult, as the framework would. Without PaidStore the store
 * does not complete a purchase, so the group stays unboosted and "not now" carries on to the group
 * profile. With PaidStore installed, the boost reaches the server and the group profile that
 * opened the screen finishes.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityBoostNetworkInfoTest extends ToeTestBase {

    @Test
    public void unpaidStoreBoostsNothingAndNotNowGoesOnToTheNewGroup() {
        ToeUser admin = logIn(signUp("unboosted"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        // as the group creation opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBoostNetworkInfo.class);
        // The group id and the help flag are what the screen forwards to
        // ActivityCreateGroupProfile when the user chooses "not now".
        intent.putExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID, groupId);
        intent.putExtra(ActivityCreateGroup.DISPLAY_GROUP_HELP, true);
        ActivityBoostNetworkInfo boost = Robolectric.buildActivity(ActivityBoostNetworkInfo.class, intent).setup().get();
        // The price shown for the boost.
        assertEquals("US$2.99 for 7 days", text(boost, R.id.boost_price));

        boost.findViewById(R.id.boost_button).performClick();
        Intent storeIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBillingDialog store = openStarted(ActivityBillingDialog.class);
        TextView message = (TextView) store.findViewById(R.id.billing_message);
        // Without PaidStore the store reports this message instead of finishing a purchase.
        waitUntil(() -> message.getText().toString().equals("The store did not complete the purchase."));
        store.findViewById(R.id.billing_close_button).performClick();
        shadowOf(boost).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // An incomplete purchase re-enables the boost button and does not boost the group.
        assertTrue(boost.findViewById(R.id.boost_button).isEnabled());
        assertFalse(groupAs(admin, groupId).isBoosted());

        boost.findViewById(R.id.boost_not_now_button).performClick();
        // "Not now" finishes the screen without RESULT_OK and starts the group profile with the
        // same id and help flag.
        assertTrue(boost.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(boost).getResultCode());
        Intent group = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCreateGroupProfile.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getStringExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID));
        assertTrue(group.getBooleanExtra(ActivityCreateGroup.DISPLAY_GROUP_HELP, false));
    }

    @Test
    public void paidBoostFromTheGroupProfileReachesTheServer() {
        // PaidStore replaces the store that refused the purchase in the first test, so this
        // purchase can complete.
        PaidStore paid = PaidStore.install();
        ToeUser admin = logIn(signUp("booster"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        ActivityCreateGroupProfile profile = openGroupProfile(groupId);
        // settle lets the profile finish loading the group before the options popup is opened.
        settle();
        profile.popup();
        // The boost button here belongs to the options dialog that the popup shows.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.boost_button).performClick();
        Intent boostIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBoostNetworkInfo boost = openStarted(ActivityBoostNetworkInfo.class);

        boost.findViewById(R.id.boost_button).performClick();
        Intent storeIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBillingDialog store = openStarted(ActivityBillingDialog.class);
        // The store screen is left to settle before the purchase is completed on it.
        settle();
        paid.completePurchase(store);
        shadowOf(boost).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The boost screen finishes only after the server accepts the boost.
        waitUntil(boost::isFinishing);

        assertEquals("Your group is boosted", ShadowToast.getTextOfLatestToast());
        assertTrue(groupAs(admin, groupId).isBoosted());
        // the profile reloads to show the time left
        shadowOf(profile).receiveResult(boostIntent, shadowOf(boost).getResultCode(), null);
        // The profile finishes on this result.
        assertTrue(profile.isFinishing());
    }
}
