/*
 * Tests the premium upgrade flow that starts when an admin without premium turns on helper mode in
 * the admin panel. The shared helper follows the offer to the premium screen. The default store
 * fails the purchase; PaidStore completes it. The billing and premium results are passed back by
 * hand with receiveResult, and the outcome is checked on the user, on a fresh sign-in and on the
 * group.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityUpgradeUserPremiumTest extends ToeTestBase {

    /**
     * Turns helper mode on in the panel as an admin without premium and follows the offer to the
     * premium screen.
     */
    private static ActivityUpgradeUserPremium followTheOfferFrom(ActivityAdminPanel panel) {
        // Lets the panel finish loading before the switch is clicked.
        settle();
        panel.findViewById(R.id.makeNetworkHelperMode).performClick();
        assertTrue(shownDialogText().startsWith("Upgrade to premium: "));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        return openStarted(ActivityUpgradeUserPremium.class);
    }

    @Test
    public void unpaidStoreCompletesNoSubscription() {
        ToeUser admin = logIn(signUp("unpaid"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(admin, groupId);
        ActivityUpgradeUserPremium premium = followTheOfferFrom(panel);
        // Taking the offer leaves the helper switch off.
        assertFalse(((Switch) panel.findViewById(R.id.makeNetworkHelperMode)).isChecked());
        assertEquals("US$4.99 a month", text(premium, R.id.premium_price));

        premium.findViewById(R.id.premium_subscribe_button).performClick();
        // Peeked before openStarted takes it, so the same intent can key the result sent back
        // below.
        Intent storeIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBillingDialog store = openStarted(ActivityBillingDialog.class);
        TextView message = (TextView) store.findViewById(R.id.billing_message);
        // The default store reports that the purchase did not complete.
        waitUntil(() -> message.getText().toString().equals("The store did not complete the purchase."));
        store.findViewById(R.id.billing_close_button).performClick();
        shadowOf(premium).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());

        // After the failure the subscribe button is enabled again and the screen stays open for
        // another try.
        assertTrue(premium.findViewById(R.id.premium_subscribe_button).isEnabled());
        assertFalse(premium.isFinishing());
        // The user is not premium, neither in the local object nor after a fresh sign-in.
        assertFalse(admin.isPremium() || signIn(admin).isPremium());
        assertFalse(groupAs(admin, groupId).isHelper());
    }

    @Test
    public void paidSubscriptionLetsTheAdminUpgradeTheGroup() {
        // Installed before any screen opens the store, so the billing dialog uses the paying
        // store.
        PaidStore paid = PaidStore.install();
        ToeUser admin = logIn(signUp("paid"));
        String groupId = newGroup(admin, unique("group"), "support", false);
        ActivityAdminPanel panel = ActivityAdminPanelTest.openPanel(admin, groupId);
        ActivityUpgradeUserPremium premium = followTheOfferFrom(panel);

        premium.findViewById(R.id.premium_subscribe_button).performClick();
        Intent storeIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBillingDialog store = openStarted(ActivityBillingDialog.class);
        // Lets the billing dialog finish setting up before the purchase is completed.
        settle();
        paid.completePurchase(store);
        shadowOf(premium).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        waitUntil(premium::isFinishing);
        assertEquals("You are now a premium member", ShadowToast.getTextOfLatestToast());
        assertTrue(admin.isPremium() && signIn(admin).isPremium());

        // the panel reloads, and helper mode now offers to upgrade the group
        shadowOf(panel).receiveResult(premium.getIntent(), shadowOf(premium).getResultCode(), null);
        // Handing the result to the panel makes it start a fresh admin panel.
        ActivityAdminPanel reloaded = openStarted(ActivityAdminPanel.class);
        settle();
        reloaded.findViewById(R.id.makeNetworkHelperMode).performClick();
        // With a premium user, helper mode now offers to upgrade the group.
        assertTrue(shownDialogText().startsWith("Upgrade group to premium: "));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> groupAs(admin, groupId).isHelper());
        Network group = groupAs(admin, groupId);
        assertTrue(group.isPremium());
        // The reloaded panel reports RESULT_OK once the group has been upgraded.
        assertEquals(Activity.RESULT_OK, shadowOf(reloaded).getResultCode());
    }
}
