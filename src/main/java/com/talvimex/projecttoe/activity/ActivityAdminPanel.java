/*
 * Runs the admin settings screen for one network, which the caller passes as a serializable
 * Network under CURRENT_NETWORK. onCreate binds the views and loads the logged-in user. It then
 * starts server queries for the network record, the private flag, the helper-mode flag and the
 * pending-request count, and each query updates its widgets on the UI thread when its Bolts task
 * completes. User changes to the switches call toeController setters, and ToeEvent messages
 * handled in onEvent update the screen and the result. OK results from child screens either
 * restart this screen or open the group wall.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;

public class ActivityAdminPanel extends ActivityBase {


    /**
     * Filled by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.makeNetworkPrivate)
    Switch makeNetworkPrivate;
    @BindView(R.id.makeNetworkHelperMode)
    Switch makeNetworkHelperMode;
    @BindView(R.id.pending_requests_label)
    TextView pendingRequestsLabel;
    @BindView(R.id.pending_requests_layout)
    LinearLayout pendingRequestsLayout;
    @BindView(R.id.group_admins)
    LinearLayout groupAdminsLayout;
    @BindView(R.id.premium_layout)
    LinearLayout premiumLayout;
    @BindView(R.id.downgrade_network)
    Button downgradeNetwork;


    /**
     * Intent extra key for the serializable Network that getCurrentNetwork reads.
     */
    public final static String CURRENT_NETWORK = "Current_Network";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with the
     * literal 21 that askForUpgradeToPremium uses.
     */
    public static final int PENDING_REQUEST_CODE = 200;
    /**
     * Set once in onCreate and read by every query and click handler. Premium changes update
     * currentNetwork in place.
     */
    protected ToeUser currentUser;
    protected Network currentNetwork;
    public static final int CHANGE_KEYWORDS_CODE = 220;
    public static final int Add_NEW_PRIVATE_POST_REQUEST_CODE = 25;


    private final static String TAG = ActivityAdminPanel.class.getName();
    /**
     * True while isNetworkPrivate shows the loaded state, so showing it sends no update.
     */
    private boolean showingLoadedPrivate;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_panel);
        // Binding must come before the query calls below, because their callbacks and
        // isNetworkPremium write to the bound views.
        ButterKnife.bind(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        currentNetwork = getCurrentNetwork();

        getNetwork(currentUser.getUserName(),
                currentUser.getAccessToken(),
                currentNetwork.getNetworkId()
        );

        // Each call returns at once and its result updates views later on the UI thread, so these
        // finish in no fixed order.
        isNetworkPrivate();
        isNetworkHelperMode();
        getPendingRequestsNumber();
        isNetworkPremium();

        // The manage-users label is wired here by hand and opens ActivityManageUsers with only the
        // network id.
        findViewById(R.id.manage_users_lable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAdminPanel.this, ActivityManageUsers.class);
                intent.putExtra(ActivityManageUsers.CURRENT_NETWORK_ID, currentNetwork.getNetworkId());
                startActivity(intent);
            }
        });

        // The loaded state that isNetworkPrivate() shows later is not sent back (see
        // showingLoadedPrivate); only the user's changes are.
        makeNetworkPrivate.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "in checked changed");
                // Changes arrive both from the user and from the setChecked calls in
                // isNetworkPrivate, and the flag check drops the latter. With no user or no
                // connection the switch still flips, but nothing is sent and the pending section
                // is left unchanged.
                if (!showingLoadedPrivate && currentUser != null && toeController.isConnectedToInternet(ActivityAdminPanel.this)) {
                    if (makeNetworkPrivate.isChecked()) {
                        Log.d(TAG, "is checked true");
                        toeController.setNetworkPrivate(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(),currentNetwork.getAdminUsername(), Utilities.convertToString(1));
                        // The pending section is shown while private and hidden otherwise,
                        // matching what isNetworkPrivate does on load.
                        pendingRequestsLayout.setVisibility(View.VISIBLE);
                    } else {
                        Log.d(TAG, "is checked false");
                        toeController.setNetworkPrivate(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(),currentNetwork.getAdminUsername(),  Utilities.convertToString(0));
                        pendingRequestsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Attached only after isNetworkHelperMode has shown the loaded state, so that step sends
     * nothing. Turning the switch on needs a premium user and then a premium network. Turning it
     * off sends false whenever a user exists and the device is online.
     */
    private void helperModeOnCheckedChangeListener () {

        makeNetworkHelperMode.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

                Log.d(TAG, "in checked changed");
                if (currentUser != null && toeController.isConnectedToInternet(ActivityAdminPanel.this)) {
                    if (makeNetworkHelperMode.isChecked()) {

                        if (!currentUser.isPremium()) {
                            Log.d(TAG, "is checked true");
                            // Unchecking fires this listener again with the switch off, which
                            // sends a helper-mode false request while online, and only then does
                            // the upgrade dialog appear.
                            makeNetworkHelperMode.setChecked(false);
                            askForUpgradeToPremium();
                        } else {
                            //if network is not premium yet, offer the upgrade first
                            if (!currentNetwork.isPremium()) {
                                // The switch stays on while the dialog is open. Declining unchecks
                                // it there, and accepting upgrades the network and then turns
                                // helper mode on.
                                askForUpgradeNetworkToPremium();
                            } else {
                                toeController.setIsHelperMode(currentNetwork.getNetworkId(), true, currentUser.getUserName(), currentUser.getAccessToken());
                            }
                        }
                    } else {
                        Log.d(TAG, "is checked false");
                        toeController.setIsHelperMode(currentNetwork.getNetworkId(), false, currentUser.getUserName(), currentUser.getAccessToken());

                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_admin_panel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and other items go to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // get current network from intent
    protected Network getCurrentNetwork () {
        return  getIntent().hasExtra(CURRENT_NETWORK) ?
                (Network) getIntent().getExtras().getSerializable(CURRENT_NETWORK) :
                null;
    }

    public void getPendingRequestsNumber () {

        // Skipped with no user, no network or no connection, and the label then keeps its layout
        // text.
        if (currentUser != null && currentNetwork != null && toeController.isConnectedToInternet(this)) {
            toeController.GetPendingRequestsNumber(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId())
                    .onSuccess(new Continuation<String, Void>() {
                        @Override
                        public Void then (Task<String> task) throws Exception {
                            if (!task.isFaulted()) {
                                Log.d(TAG, "result of pending requests number " + task.getResult());
                                // The count arrives as text. "0" selects the no-pending string,
                                // and any other value, for example "3", is put into the
                                // pending_requests format string unchanged.
                                if (task.getResult().equals("0")) {
                                    pendingRequestsLabel.setText(getResources().getString(R.string.no_pending_request));
                                } else {
                                    pendingRequestsLabel.setText(String.format(getResources().getString(R.string.pending_requests), task.getResult()));
                                }
                            }
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
        }

    }

    public void isNetworkPrivate () {
        if (currentUser != null && currentNetwork != null && toeController.isConnectedToInternet(this)) {
            toeController.IsNetworkPrivate(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), currentNetwork.getAdminUsername())
                    .onSuccess(new Continuation<String, Void>() {
                        @Override
                        public Void then (Task<String> task) throws Exception {
                            if (!task.isFaulted()) {
                                Log.d(TAG, "result of is private " + task.getResult());
                                // setChecked calls the switch listener synchronously when the
                                // state changes, so the flag is raised around both calls and
                                // lowered right after. The callback and the listener both run on
                                // the UI thread, so the flag is never seen raised at any other
                                // moment.
                                showingLoadedPrivate = true;
                                // Any result text that contains the string form of 1 counts as
                                // private, and all other text counts as public.
                                if (task.getResult().toString().contains(Utilities.convertToString(1))) {
                                    makeNetworkPrivate.setChecked(true);
                                    pendingRequestsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    pendingRequestsLayout.setVisibility(View.GONE);
                                    makeNetworkPrivate.setChecked(false);
                                }
                                showingLoadedPrivate = false;
                            }
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Showing the loaded state calls setChecked, which would fire the listener, so it stays
     * detached until that state is shown.
     */
    public void isNetworkHelperMode () {
        // detach the listener so setting the initial state doesn't trigger a server update
        makeNetworkHelperMode.setOnCheckedChangeListener(null);

        if (currentUser != null && currentNetwork != null && toeController.isConnectedToInternet(this)) {
            toeController.IsNetworkHelperMode(currentUser.getUserName(), currentUser.getAccessToken(), currentNetwork.getNetworkId(), currentNetwork.getAdminUsername())
                    .continueWith(new Continuation<String, Void>() {
                        @Override
                        public Void then (Task<String> task) throws Exception {
                            if (!task.isFaulted()) {
                                Log.d(TAG, "result of is Helper Mode " + task.getResult());
                                if (task.getResult().toString().contains(Utilities.convertToString(1))) {
                                    makeNetworkHelperMode.setChecked(true);
                                } else {
                                    makeNetworkHelperMode.setChecked(false);
                                }
                            }
                            helperModeOnCheckedChangeListener();
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            // With no user, network or connection there is no state to show, so the listener is
            // reattached at once.
            helperModeOnCheckedChangeListener();
        }
    }

    /**
     * Reads only the local flag on currentNetwork and makes no server call, so it needs no
     * connection.
     */
    public void isNetworkPremium () {
        if (currentUser != null && currentNetwork != null) {
            if (currentNetwork.isPremium()) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEvent (final ToeEvent busEvent) {
        // any code that deals with UI widgets needs to run on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run () {
                // Setter outcomes arrive here. Several cases only log, and the OK cases set
                // RESULT_OK so the starting screen learns the network changed without this screen
                // closing.
                switch (busEvent.getType()) {
                    case IsNetworkPrivateOk: {
                        Log.d(TAG, "get is private network OK ");
                    }
                    break;
                    case IsNetworkPrivateError: {
                        Log.d(TAG, "get is private network error ");
                        break;
                    }
                    case SetNetworkPrivateOk: {
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);

                        break;
                    }
                    case SetNetworkPrivateError: {
                        Log.d(TAG, "set private network error ");


                        break;
                    }
                    case SetIsHelperOk: {
                        Log.d(TAG, "set helper mode OK");
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);


                        break;
                    }
                    case SetIsHelperError: {
                        Log.d(TAG, "set helper mode error ");

                        break;
                    }
                    case DowngradeNetworkOk: {
                        Log.d(TAG, "downgrade network OK");
                        Toast.makeText(ActivityAdminPanel.this, R.string.downgrade_premium_success, Toast.LENGTH_SHORT).show();
                        premiumLayout.setVisibility(View.GONE);
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);
                        // If the helper switch is on and its listener is attached, this uncheck
                        // also sends a helper-mode off request.
                        makeNetworkHelperMode.setChecked(false);
                        // Keeps the local copy in step, so a later attempt to turn helper mode on
                        // offers the network upgrade again.
                        currentNetwork.setIsPremium(false);
                        break;
                    }
                    case DowngradeNetworkError: {
                        Log.d(TAG, "set helper mode OK");

                        break;
                    }
                }
            }
        });
    }

    /**
     * Opened for a result, so an OK result makes onActivityResult restart this screen with fresh
     * values.
     */
    @OnClick(R.id.pending_requests_label)
    public void onClick_pending_requests (View v) {
        Log.d(TAG, "on click pending");
        Intent intent = new Intent(this, ActivityPendingRequests.class);
        intent.putExtra("Current_Network_Id", currentNetwork.getNetworkId());
        startActivityForResult(intent, PENDING_REQUEST_CODE);


    }

    @OnClick(R.id.group_admins_lable)
    public void onClick_group_admins (View v) {
        Log.d(TAG, "on click group Admins");
        Intent intent = new Intent(this, ActivityGroupAdmins.class);
        // Group admins and blocked users get the whole Network object, and no result from them is
        // handled.
        intent.putExtra("Current_Network", currentNetwork);
        startActivity(intent);
    }

    @OnClick(R.id.group_keywords_lable)
    public void onClick_group_keywords (View v) {
        Log.d(TAG, "on click group Admins");
        Intent intent = new Intent(this, ActivityChangeKeywords.class);
        intent.putExtra("Current_Network_Id", currentNetwork.getNetworkId());
        startActivityForResult(intent, CHANGE_KEYWORDS_CODE);
    }

    @OnClick(R.id.learn_helper_mode_admin)
    public void onClick_learn_helper_mode (View v) {
        CustomAlertDialog.displayNormalOKAlertDialog(R.string.helper_mode_title, R.string.helper_mode_info, this);
    }

    @OnClick(R.id.message_all_users_lable)
    public void onClick_message_all_users (View v) {
        Log.d(TAG, "Group Admin Add New Post Clicked!!");


        // Opens the post editor in broadcast mode. An OK result leads onActivityResult to open the
        // group wall.
        if (currentNetwork != null) {
            Intent iAddNewPost = new Intent(ActivityAdminPanel.this, ActivityAddPost.class);
            // mandatory intent that bring network id associated with our new post
            iAddNewPost.putExtra("network_id", currentNetwork.getNetworkId());
            iAddNewPost.putExtra("is_broadcast", true);
            startActivityForResult(iAddNewPost, Add_NEW_PRIVATE_POST_REQUEST_CODE);
        }

    }

    @OnClick(R.id.blocked_users_lable)
    public void onClick_blocked_users (View v) {
        Log.d(TAG, "on click blocked users");
        Intent intent = new Intent(this, ActivityBlockedUsers.class);
        intent.putExtra("Current_Network", currentNetwork);
        startActivity(intent);
    }

    @OnClick(R.id.downgrade_network)
    public void onClickDowngradeNetwork (View v) {
        Log.d(TAG, "onClickDowngradeNetwork");
        // The request is sent only after the user confirms, and the screen changes only when
        // onEvent receives DowngradeNetworkOk.
        CustomAlertDialog.displayConfirmDialog(R.string.downgrade_network_dialog_title, R.string.downgrade_network_dialog_msg, this).
                onSuccess(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then (Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            if (currentUser != null && toeController.isConnectedToInternet(ActivityAdminPanel.this)) {
                                toeController.downgradeNetwork(currentNetwork.getNetworkId(), currentUser.getUserName(), currentUser.getAccessToken());
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Used after a broadcast post succeeds. Nothing here finishes this screen.
     */
    private void goToGroupWall () {
        if (currentUser != null && currentNetwork != null) {
            Intent iGroupWall = new Intent(ActivityAdminPanel.this, ActivityGroupWall.class);
            iGroupWall.putExtra("selected_network", currentNetwork);
            startActivity(iGroupWall);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Result code " + resultCode);
        // && binds tighter than ||, so this matches an OK result for request 200, 220 or 21, the
        // user premium upgrade. For example, request 220 with RESULT_CANCELED matches neither
        // branch and nothing happens.
        if ((requestCode == PENDING_REQUEST_CODE || requestCode == CHANGE_KEYWORDS_CODE) && resultCode == RESULT_OK ||
                                                                                            (requestCode == 21 && resultCode == RESULT_OK)) {
            // Relaunching with the same intent reloads every value from the server. RESULT_OK is
            // set before finish so the caller still learns of the change.
            Intent refresh = getIntent();
            setResult(RESULT_OK, refresh);
            startActivity(refresh);
            finish();
        } else if (requestCode == Add_NEW_PRIVATE_POST_REQUEST_CODE && resultCode == RESULT_OK) {
            goToGroupWall();
            Log.d(TAG, "roup Admin Add New Post success");
        }
    }


    private void askForUpgradeToPremium () {

        // An accepted dialog opens the user upgrade screen with request code 21, and its OK result
        // restarts this screen so the switches and flags are reloaded.
        CustomAlertDialog.displayInfoDialogToUpgradeToPremium(R.string.upgrade_to_premium, R.string.upgrade_to_premium_content, this).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then (Task<Boolean> task) throws Exception {
                if (task.getResult() && currentNetwork != null) {
                    Intent premium = new Intent(ActivityAdminPanel.this, ActivityUpgradeUserPremium.class);
                    startActivityForResult(premium, 21);
                }
                return null;
            }
        });
    }

    private void askForUpgradeNetworkToPremium () {
        CustomAlertDialog.displayInfoDialogUpgradeGroupToPremium(R.string.upgrade_group_to_premium, R.string.upgrade_group_to_premium_content, this).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then (Task<Boolean> task) throws Exception {
                // The helper switch is already on from the user's tap. Accepting upgrades the
                // network first, and declining reverts the switch.
                if (task.getResult()) {
                    // upgrade network
                    if (currentNetwork != null) {
                        toeController.upgradeNetwork(currentNetwork.getNetworkId(), currentUser.getUserName(), currentUser.getAccessToken()).onSuccess(new Continuation<Void, Void>() {
                            @Override
                            public Void then (Task<Void> task) throws Exception {
                                if (!task.isFaulted()) {
                                    Log.d(TAG, "user agree to upgrade group to premium ,set helper on ");
                                    // Helper mode is requested only after the upgrade task
                                    // completes without fault. The premium layout and local flag
                                    // are updated in the same UI-thread callback.
                                    toeController.setIsHelperMode(currentNetwork.getNetworkId(), true, currentUser.getUserName(), currentUser.getAccessToken());
                                    Log.d(TAG, "upgrade network OK");
                                    premiumLayout.setVisibility(View.VISIBLE);
                                    Intent intent = getIntent();
                                    setResult(RESULT_OK,intent);
                                    currentNetwork.setIsPremium(true);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
                else{
                    // Reverting the switch fires its listener, which sends a helper-mode off
                    // request while online.
                    makeNetworkHelperMode.setChecked(false);
                }
                return null;
            }
        });
    }

    /**
     * Refreshes currentNetwork's premium flag from the server copy. A null result, or one with a
     * null or empty name, shows the group-might-be-deleted alert and leaves the flag as it was.
     */
    private void getNetwork (String username, String accessToken, String networkId) {
        if (toeController.isConnectedToInternet(this)) {
            toeController.getNetwork(username, accessToken, networkId).onSuccess(new Continuation<Network, Void>() {
                @Override
                public Void then (Task<Network> task) throws Exception {
                    Network network = task.getResult();

                    if(network == null || network.getName() == null || network.getName().isEmpty()){
                        CustomAlertDialog.displayOKAlertCloseMe(R.string.group_might_be_deleted_title, R.string.group_might_be_deleted_msg, ActivityAdminPanel.this);
                        return null;
                    }
                    else{
                        currentNetwork.setIsPremium(network.isPremium());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
