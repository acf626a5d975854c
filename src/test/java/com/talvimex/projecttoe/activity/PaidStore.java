package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests only: a store the user has paid. Bound in place of the billing stand-in, it completes
 * every purchase asked for, and what was bought is owned from then on, by product type.
 */
class PaidStore extends IInAppBillingService.Stub {

    private final Map<String, ArrayList<String>> owned = new HashMap<>();
    private String lastPurchase;

    /**
     * Binds a new paid store for every billing service the app binds from now on in this test.
     */
    static PaidStore install() {
        PaidStore store = new PaidStore();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", 0);
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedOf(type));
        return purchases;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        try {
            lastPurchase = new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
                    .put("purchaseState", 0).put("purchaseToken", "paid-" + sku + "-" + developerPayload).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ownedOf(type).add(lastPurchase);
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", 0);
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("store.buy"), PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }

    /**
     * Ends the store's purchase screen that the billing dialog opened, paid.
     */
    void completePurchase(ActivityBillingDialog dialog) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", lastPurchase);
        dialog.onActivityResult(shadowOf(dialog).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
    }

    private ArrayList<String> ownedOf(String type) {
        if (!owned.containsKey(type)) {
            owned.put(type, new ArrayList<String>());
        }
        return owned.get(type);
    }
}
