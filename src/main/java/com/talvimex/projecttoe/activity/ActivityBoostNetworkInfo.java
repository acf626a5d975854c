package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;

/**
 * Explains boosting and sells a boost of the group given by Current_Network_Id, bought in the store
 * (ActivityBillingDialog). Only a purchase the store reports completed is sent to the server; once
 * it has the boost the opener gets RESULT_OK, on which the group profile reloads and shows the time
 * left (request code 32). Opened right after the group was created (display_group_help), the
 * screen goes on to the new group's profile with its help when it closes.
 */
public class ActivityBoostNetworkInfo extends ActivityBase {

    private static final String TAG = ActivityBoostNetworkInfo.class.getName();

    public static final String BOOST_SKU = "boost_group_week";
    public static final String BOOST_TYPE = "7_days";
    public static final float BOOST_FEES = 2.99f;

    private static final int BILLING_REQUEST_CODE = 1;

    private Button boostButton;
    private ToeUser currentUser;
    private String currentNetworkId;
    /**
     * Set once the store has completed the purchase, so a failed report to the server can be
     * sent again without buying twice.
     */
    private String purchaseToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_network_info);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        currentNetworkId = getIntent().getStringExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID);

        TextView priceText = (TextView) findViewById(R.id.boost_price);
        priceText.setText(getString(R.string.boost_price, BOOST_FEES));
        boostButton = (Button) findViewById(R.id.boost_button);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!toeController.isConnectedToInternet(ActivityBoostNetworkInfo.this)) {
                    return;
                }
                boostButton.setEnabled(false);
                if (purchaseToken != null) {
                    boostNetwork();
                } else {
                    Intent billing = new Intent(ActivityBoostNetworkInfo.this, ActivityBillingDialog.class);
                    billing.putExtra(ActivityBillingDialog.SKU, BOOST_SKU);
                    billing.putExtra(ActivityBillingDialog.ITEM_TYPE, ActivityBillingDialog.ITEM_TYPE_IN_APP);
                    startActivityForResult(billing, BILLING_REQUEST_CODE);
                }
            }
        });
        findViewById(R.id.boost_not_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BILLING_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                purchaseToken = data.getStringExtra(ActivityBillingDialog.PURCHASE_TOKEN);
                boostNetwork();
            } else {
                boostButton.setEnabled(true);
            }
        }
    }

    private void boostNetwork() {
        toeController.boostNetwork(currentNetworkId, BOOST_TYPE, BOOST_FEES, ActivityBillingDialog.STORE_TYPE,
                currentUser.getUserName(), currentUser.getAccessToken(), purchaseToken);
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case BoostNetworkOk:
                        Log.d(TAG, "BoostNetworkOk");
                        Toast.makeText(ActivityBoostNetworkInfo.this, R.string.boost_success, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK, getIntent());
                        onBackPressed();
                        break;
                    case BoostNetworkError:
                        boostButton.setEnabled(true);
                        CustomAlertDialog.displayNormalOKAlertDialog(R.string.boost_failed_title, busEvent.getException().getMessage(), ActivityBoostNetworkInfo.this);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(ActivityCreateGroup.DISPLAY_GROUP_HELP, false)) {
            Intent groupProfile = new Intent(this, ActivityCreateGroupProfile.class);
            groupProfile.putExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID, currentNetworkId);
            groupProfile.putExtra(ActivityCreateGroup.DISPLAY_GROUP_HELP, true);
            startActivity(groupProfile);
        }
        super.onBackPressed();
    }
}
