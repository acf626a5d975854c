/*
 * Sells the premium subscription and reports it to the server. A tap disables the button, then
 * either opens the store screen or, when a token is already held, only sends that token again.
 * onActivityResult keeps the token from a successful purchase and sends it; any other result turns
 * the button back on. The server call's result is handled on the main thread: a failure re-enables
 * the button and shows the error.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;

/**
 * Offers the premium membership, a monthly subscription bought in the store (ActivityBillingDialog).
 * Only a purchase the store reports completed is sent to the server; once the server has it the
 * logged-in user is premium and the opener gets RESULT_OK, on which the admin panel and the group
 * profile reload (request code 21).
 */
public class ActivityUpgradeUserPremium extends ActivityBase {

    /**
     * Identifies the item to the store screen.
     */
    public static final String PREMIUM_SKU = "premium_monthly";
    /**
     * Sent to the server along with the fee and the purchase token.
     */
    public static final String SUBSCRIPTION_TYPE = "monthly";
    /**
     * Both shown as the price and sent to the server. For example, getString formats 4.99f into
     * R.string.premium_price.
     */
    public static final float SUBSCRIPTION_FEES = 4.99f;

    /**
     * Tells the store screen's result apart from any other result this activity receives.
     */
    private static final int BILLING_REQUEST_CODE = 1;

    private Button subscribeButton;
    private ToeUser currentUser;
    /**
     * Set once the store has completed the purchase, so a failed report to the server can be
     * sent again without buying twice.
     */
    private String purchaseToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_user_premium);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        TextView priceText = (TextView) findViewById(R.id.premium_price);
        priceText.setText(getString(R.string.premium_price, SUBSCRIPTION_FEES));
        subscribeButton = (Button) findViewById(R.id.premium_subscribe_button);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the tap does nothing and the button stays enabled.
                if (!toeController.isConnectedToInternet(ActivityUpgradeUserPremium.this)) {
                    return;
                }
                // Disabled so a second tap cannot start another purchase or send while one is
                // running. The failure and cancel paths enable it again.
                subscribeButton.setEnabled(false);
                if (purchaseToken != null) {
                    addPremiumSubscription();
                } else {
                    Intent billing = new Intent(ActivityUpgradeUserPremium.this, ActivityBillingDialog.class);
                    billing.putExtra(ActivityBillingDialog.SKU, PREMIUM_SKU);
                    billing.putExtra(ActivityBillingDialog.ITEM_TYPE, ActivityBillingDialog.ITEM_TYPE_SUBSCRIPTION);
                    startActivityForResult(billing, BILLING_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BILLING_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                purchaseToken = data.getStringExtra(ActivityBillingDialog.PURCHASE_TOKEN);
                addPremiumSubscription();
            } else {
                // A cancelled or failed purchase keeps any earlier token and lets the user tap
                // again.
                subscribeButton.setEnabled(true);
            }
        }
    }

    private void addPremiumSubscription() {
        // continueWith runs on success and failure alike, which lets the failure branch re-enable
        // the button.
        toeController.addPremiumSubscription(currentUser.getUserName(), currentUser.getAccessToken(), SUBSCRIPTION_TYPE,
                SUBSCRIPTION_FEES, purchaseToken, ActivityBillingDialog.STORE_TYPE).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    subscribeButton.setEnabled(true);
                    // Shows the message of the exception that failed the call.
                    CustomAlertDialog.displayNormalOKAlertDialog(R.string.premium_failed_title, task.getError().getMessage(), ActivityUpgradeUserPremium.this);
                } else {
                    currentUser.setIsPremium(true);
                    Toast.makeText(ActivityUpgradeUserPremium.this, R.string.premium_success, Toast.LENGTH_LONG).show();
                    // The launching intent is returned as the result data along with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
