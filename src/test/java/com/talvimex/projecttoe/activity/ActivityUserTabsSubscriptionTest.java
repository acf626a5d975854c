/*
 * Runs the tabs screen's subscription check twice for a logged-in premium user. With no store
 * installed, the check ends premium and says so in a toast. With PaidStore installed first and
 * holding a subscription bought under the user's name, premium stays. Each test checks both the
 * local user and a fresh sign-in.
 */
package com.talvimex.projecttoe.activity;

import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tabs screen checks the user's subscription with the store it binds.
 */
public class ActivityUserTabsSubscriptionTest extends ToeTestBase {

    @Test
    public void storeWithoutTheSubscriptionEndsPremium() {
        ToeUser user = logIn(premiumUser("lapsed"));
        Robolectric.buildActivity(ActivityUserTabs.class).setup();
        waitUntil(() -> "Your premium subscription has ended".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user.isPremium() || signIn(user).isPremium());
    }

    @Test
    public void storeHoldingTheSubscriptionKeepsPremium() {
        PaidStore paid = PaidStore.install();
        ToeUser user = logIn(premiumUser("subscriber"));
        // The user name goes in as the developer payload, and PaidStore files the purchase under
        // the subscription type, so its getPurchases lists it when the screen asks.
        paid.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), ActivityUpgradeUserPremium.PREMIUM_SKU,
                ActivityBillingDialog.ITEM_TYPE_SUBSCRIPTION, user.getUserName());
        Robolectric.buildActivity(ActivityUserTabs.class).setup();
        settle();
        assertEquals("Checking your subscription…", ShadowToast.getTextOfLatestToast());
        assertTrue(user.isPremium() && signIn(user).isPremium());
    }
}
