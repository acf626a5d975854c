package com.talvimex.projecttoe.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.ToeGlobalState;

import org.json.JSONObject;

/**
 * The store step of a purchase, shown as a dialog. Buys the product named by SKU and ITEM_TYPE
 * through the in-app billing service, for the logged-in user (the user name is the purchase's
 * developer payload, as ActivityUserTabs checks it). Only a purchase the store reports completed
 * ends this screen with RESULT_OK and the store's PURCHASE_TOKEN; otherwise the dialog says the
 * purchase was not completed, and closing it gives RESULT_CANCELED.
 */
public class ActivityBillingDialog extends ActivityBase {

    private static final String TAG = ActivityBillingDialog.class.getName();

    public static final String SKU = "sku";
    public static final String ITEM_TYPE = "item_type";
    public static final String PURCHASE_TOKEN = "purchase_token";
    public static final String ITEM_TYPE_SUBSCRIPTION = "subs";
    public static final String ITEM_TYPE_IN_APP = "inapp";
    /**
     * The store type the server is told with each purchase.
     */
    public static final String STORE_TYPE = "google_play";

    private static final int BUY_REQUEST_CODE = 1001;
    private static final int BILLING_API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private TextView billingMessage;
    private ProgressBar billingProgress;
    private Button closeButton;

    private IInAppBillingService billingService;
    private boolean serviceBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            startPurchase();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_dialog);
        setFinishOnTouchOutside(false);

        billingMessage = (TextView) findViewById(R.id.billing_message);
        billingProgress = (ProgressBar) findViewById(R.id.billing_progress);
        closeButton = (Button) findViewById(R.id.billing_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        serviceBound = bindService(billingIntent, serviceConnection, BIND_AUTO_CREATE);
        if (!serviceBound) {
            showPurchaseNotCompleted();
        }
    }

    private String getUserName() {
        return ToeGlobalState.getInstance().getLoggedInUser(this).getUserName();
    }

    private void startPurchase() {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(BILLING_API_VERSION, getPackageName(),
                    getIntent().getStringExtra(SKU), getIntent().getStringExtra(ITEM_TYPE), getUserName());
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.d(TAG, "getBuyIntent response " + response);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "purchase could not start", e);
        }
        showPurchaseNotCompleted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BUY_REQUEST_CODE) {
            return;
        }
        String purchaseToken = getCompletedPurchaseToken(resultCode, data);
        if (purchaseToken != null) {
            Intent purchase = new Intent();
            purchase.putExtra(PURCHASE_TOKEN, purchaseToken);
            setResult(RESULT_OK, purchase);
            finish();
        } else {
            showPurchaseNotCompleted();
        }
    }

    /**
     * The purchase token when the store reports the purchase of this product by this user
     * completed, otherwise null.
     */
    private String getCompletedPurchaseToken(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", -1) != BILLING_RESPONSE_RESULT_OK
                || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
            return null;
        }
        try {
            JSONObject purchaseData = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            if (purchaseData.getString("productId").equals(getIntent().getStringExtra(SKU))
                    && purchaseData.getString("developerPayload").equalsIgnoreCase(getUserName())
                    && purchaseData.getInt("purchaseState") == 0) {
                return purchaseData.getString("purchaseToken");
            }
        } catch (Exception e) {
            Log.e(TAG, "unreadable purchase data", e);
        }
        return null;
    }

    private void showPurchaseNotCompleted() {
        billingProgress.setVisibility(View.GONE);
        billingMessage.setText(R.string.billing_purchase_not_completed);
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
