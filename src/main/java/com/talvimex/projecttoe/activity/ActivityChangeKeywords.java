/*
 * Lets the user edit a network's keywords. onCreate reads the network id from the launching intent
 * and, when a user is logged in, loads the network through toeController. The success handler
 * stores it in currentNetwork, fills the text field and attaches a length warning. The save menu
 * item writes the trimmed keywords into currentNetwork and sends them with editGroupProfile. On
 * success it returns RESULT_OK and finishes; on failure it shows a dialog. Save needs
 * currentNetwork loaded first; until then a tap only re-enables the item.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;

public class ActivityChangeKeywords extends ActivityBase {

    private static final String TAG = ActivityChangeKeywords.class.getName();

    /**
     * Intent extra key under which the launching screen passes the network id; getCurrentNetworkId
     * reads it.
     */
    public static final String CURRENT_NETWORK_ID = "Current_Network_Id";
    public static final String NETWORK_ID = "network_id";

    /**
     * Passed to editGroupProfile; no code in this class sets it, so it goes out as false.
     */
    private boolean imageChanged = false;
    protected Network currentNetwork;
    protected String currentNetworkId;

    @BindView(R.id.change_keywords_txt)
    EditText changeKeywordsTxt;

    /**
     * Stays null when nobody is logged in, in which case onCreate skips loading the network.
     */
    ToeUser currentUser = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_keywords);

        ButterKnife.bind(this);

        currentNetworkId = getCurrentNetworkId();
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        if (currentUser != null) {


            getNetwork(currentUser.getUserName(), currentUser.getAccessToken(), currentNetworkId);


        }

    }

    private void getNetwork(String username, String accessToken, final String networkId) {

        if (toeController.isConnectedToInternet(this)) {
            // onSuccess runs the continuation only when the request completes without fault or
            // cancellation. Task.UI_THREAD_EXECUTOR runs it on the main thread so it can touch the
            // views.
            toeController.getNetwork(username, accessToken, networkId).onSuccess(new Continuation<Network, Void>() {
                @Override
                public Void then(Task<Network> task) throws Exception {

                    Network network = task.getResult();
                    if (network != null) {

                        currentNetwork = network;
                        // Stores the requested id on the returned object, which is the one the
                        // save action later sends.
                        currentNetwork.setNetworkId(networkId);

                        // The field is filled and the watcher attached only when both the user
                        // name and the network's admin user name are present; otherwise the field
                        // stays empty and unmonitored.
                        if (currentUser != null && currentNetwork != null && currentUser.getUserName() != null
                                && currentNetwork.getAdminUsername() != null) {
                            if (currentNetwork.getKeywords() != null) {
                                changeKeywordsTxt.setText(currentNetwork.getKeywords());
                            }


                            changeKeywordsTxt.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    // show an error once the keywords reach the maximum length
                                    if ((changeKeywordsTxt != null && changeKeywordsTxt.getText() != null) && (changeKeywordsTxt.getText().toString().trim().length() >= 500)) {
                                        changeKeywordsTxt.setError(getResources().getString(R.string.newPost_max_length_msg));
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    protected String getCurrentNetworkId() {
        // Returns null when the extra is absent; a present extra must be a String, since it is
        // cast.
        return getIntent().hasExtra(CURRENT_NETWORK_ID) ? (String) getIntent().getExtras().getSerializable(CURRENT_NETWORK_ID) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_activity_edit_profile, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean handle = true;
        Log.d(TAG, "onOptionsItemSelected id=" + id);
        if (id == R.id.action_save_profile) {

            final String groupKeywordsText = changeKeywordsTxt.getText().toString().trim();
            // An empty or whitespace-only entry only flags the field; nothing is sent.
            if (groupKeywordsText.isEmpty()) {

                changeKeywordsTxt.setError(getResources().getString(R.string.keywords_not__empty_msg));


            } else {
                // Disabling the item stops repeated saves while a request is pending; each path
                // below re-enables it.
                item.setEnabled(false);

                changeKeywordsTxt.setError(null);
                if (currentNetwork != null && toeController.isConnectedToInternet(this)) {

                    currentNetwork.setKeywords(groupKeywordsText);

                    //update group's profile in server
                    toeController.editGroupProfile(currentNetwork, imageChanged, currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            item.setEnabled(true);
                            if (!task.isFaulted()) {
                                Toast.makeText(ActivityChangeKeywords.this, R.string.change_keywords_successfully, Toast.LENGTH_SHORT).show();
                                Intent intent = getIntent();
                                // Returns the launching intent unchanged with RESULT_OK, so the
                                // caller knows the keywords were saved.
                                setResult(Activity.RESULT_OK, intent);
                                finish();

                            } else {
                                // The failure text is built by formatting the localized
                                // changeKeywords_failed_msg with the task error's message.
                                CustomAlertDialog.displayNormalOKAlertDialog(R.string.changeKeywords_failed_dialog_title, String.format(getResources().getString(R.string.changeKeywords_failed_msg), task.getError().getMessage()), ActivityChangeKeywords.this);

                            }
                            Utilities.setSlidingInOut(ActivityChangeKeywords.this);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    // Reached when the network has not loaded yet or there is no connection.
                    item.setEnabled(true);
                }
            }
            Utilities.setSlidingInOut(this);
        } else if (id == android.R.id.home) {
            Utilities.setSlidingInOut(this);
            setResult(Activity.RESULT_CANCELED);
            finish();
            onBackPressed();
        } else {
            Log.d(TAG, "else");
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    protected Network getCurrentNetwork() {
        // Reads a Serializable network passed under "Current_Network", or returns null when that
        // extra is absent.
        return getIntent().hasExtra("Current_Network") ? (Network) getIntent().getExtras().getSerializable("Current_Network") : null;
    }
}
