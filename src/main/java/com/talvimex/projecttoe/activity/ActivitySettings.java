/*
 * Shows and edits the logged-in user's settings, and logs the user out. Each switch is set with
 * its listener detached, so only a user's tap reaches the controller. Answers come back as bus
 * events in onEvent: a success stores the new value, and a failure shows an error and puts the
 * switch back from the stored or server value. Logging out goes from the confirm dialog to logOut,
 * then on LogoutOK to endSession, and finally to openLoginActivity, either at once or after the
 * LayerDeAuthenticatedOK event.
 */
package com.talvimex.projecttoe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import bolts.Continuation;
import bolts.Task;

import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.messenger.TwilioService;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.SharedPrefUtility;
import com.talvimex.projecttoe.util.Utilities;

/**
 * The account's settings, opened from the profile: e-mail updates and the alerts from all of the
 * user's groups (each switch is sent to the server as it changes), links to change the e-mail or
 * the password, the terms, the privacy policy and feedback, and log out.
 */
public class ActivitySettings extends ActivityBase {

    /**
     * The privacy policy is a page among the app's assets.
     */
    private static final String PRIVACY_POLICY_URL = "file:///android_asset/privacy.html";

    Switch receiveUpdatesSwitch;
    Switch joinAlertSwitch;
    Switch postAlertSwitch;
    Switch broadcastAlertSwitch;
    /**
     * Read once in onCreate. When it is null, no switch gets a listener, so toggling a switch
     * sends nothing.
     */
    private ToeUser currentUser;
    /**
     * Created only in logOut. It is dismissed by openLoginActivity or by a LogoutFailed event.
     */
    private ProgressDialog logOutProgressDialog;

    /**
     * Sends "1" or "0" with the user's credentials. The value kept on currentUser changes only
     * when ChangeSettingsOk arrives. With no connection nothing is sent and the switch stays where
     * it was toggled.
     */
    private final CompoundButton.OnCheckedChangeListener receiveUpdatesListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (toeController.isConnectedToInternet(ActivitySettings.this)) {
                toeController.changeSettings(currentUser.getUserName(), currentUser.getPassword(), isChecked ? "1" : "0", currentUser.getAccessToken());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        receiveUpdatesSwitch = (Switch) findViewById(R.id.settings_receive_updates_switch);
        joinAlertSwitch = (Switch) findViewById(R.id.settings_join_alert_switch);
        postAlertSwitch = (Switch) findViewById(R.id.settings_post_alert_switch);
        broadcastAlertSwitch = (Switch) findViewById(R.id.settings_broadcast_alert_switch);
        openOnClick(R.id.settings_change_email_textview, ActivityChangeEmail.class);
        openOnClick(R.id.settings_change_password_textview, ActivityChangePassword.class);
        openOnClick(R.id.settings_terms_textview, ActivityTerms.class);
        findViewById(R.id.settings_privacy_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityWebView.class);
                intent.putExtra("title", getString(R.string.privacy_policy));
                intent.putExtra("webURL", PRIVACY_POLICY_URL);
                startActivity(intent);
            }
        });
        openOnClick(R.id.settings_feedback_textview, ActivityFeedBack.class);
        findViewById(R.id.settings_logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogOut();
            }
        });

        // Without a user, both loaders are skipped because each one reads the user's name and
        // token.
        if (currentUser != null) {
            showReceiveUpdates();
            loadAlerts();
        }
    }

    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, screen));
            }
        });
    }

    /**
     * Shows the user's setting without sending it back.
     */
    private void showReceiveUpdates() {
        receiveUpdatesSwitch.setOnCheckedChangeListener(null);
        // Only the exact string "1" turns the switch on. For example, "0", an empty string or null
        // all show it off.
        receiveUpdatesSwitch.setChecked("1".equals(currentUser.getIsReceiveUpdates()));
        receiveUpdatesSwitch.setOnCheckedChangeListener(receiveUpdatesListener);
    }

    /**
     * The alert switches get their listeners once the server's values are shown, so that showing
     * them sends nothing.
     */
    private void loadAlerts() {
        if (toeController.isConnectedToInternet(this)) {
            // onSuccess skips a failed fetch. In that case, or when offline, the alert switches
            // keep their layout state and have no listener.
            toeController.getAllAlerts(currentUser.getUserName(), currentUser.getAccessToken()).onSuccess(new Continuation<Alerts, Void>() {
                @Override
                public Void then(Task<Alerts> task) throws Exception {
                    Alerts alerts = task.getResult();
                    if (alerts != null) {
                        showAlert(joinAlertSwitch, alerts.isSomeoneJoinAlertON(), Alerts.Join_Alert);
                        showAlert(postAlertSwitch, alerts.isSomeonePostAlertON(), Alerts.Post_Alert);
                        showAlert(broadcastAlertSwitch, alerts.isAdminBroadcastAlertON(), Alerts.Broadcast_Alert);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The three alert switches share this code. Each switch carries the alert type it reports.
     */
    private void showAlert(Switch alertSwitch, Boolean isOn, final String alertType) {
        alertSwitch.setOnCheckedChangeListener(null);
        // A null value from the server shows as off.
        alertSwitch.setChecked(Boolean.TRUE.equals(isOn));
        // Each reload replaces the previous listener. The alert type is captured so that every
        // switch reports its own type.
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (toeController.isConnectedToInternet(ActivitySettings.this)) {
                    toeController.setAllAlerts(currentUser.getUserName(), currentUser.getAccessToken(), alertType, isChecked);
                }
            }
        });
    }

    private void confirmLogOut() {
        CustomAlertDialog.displayConfirmDialog(R.string.logout_dialog_title, R.string.logout_dialog_msg, this).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // True means the user confirmed in the dialog. Any other answer leaves the user
                // logged in.
                if (task.getResult()) {
                    logOut();
                }
                return null;
            }
        });
    }

    private void logOut() {
        // Offline or without a user, tapping log out does nothing and no dialog appears.
        if (currentUser != null && toeController.isConnectedToInternet(this)) {
            logOutProgressDialog = new ProgressDialog(this, R.style.AppCompatProgressDialogStyle);
            // The dialog cannot be cancelled, so it stays up until LogoutOK or LogoutFailed
            // arrives.
            logOutProgressDialog.setCancelable(false);
            logOutProgressDialog.setTitle(R.string.get_user_identity_progress_title);
            logOutProgressDialog.setMessage(getString(R.string.get_logout_progress_msg));
            logOutProgressDialog.setIndeterminate(true);
            logOutProgressDialog.show();
            // The outcome comes back only as a bus event, handled in onEvent.
            toeController.logout(currentUser.getUserName(), currentUser.getAccessToken(), Utilities.getSerialOfDevice(this));
        }
    }

    /**
     * Ends the session on this device once the server has: nothing of the user is kept, so the
     * next start shows the tutorial. The login screen then replaces every screen, after Layer has
     * signed out if it was signed in (LayerDeAuthenticatedOK).
     */
    private void endSession() {
        toeController.updateSessionState(SessionState.LoggedOut);
        Utilities.clearUserCredentials();
        SharedPrefUtility.getInstance().clearAllData(this);
        ToeGlobalState.getInstance().setLoggedInUser(null);
        // The tabs screen's stored session objects are dropped so the next user starts with none.
        ActivityUserTabs.clearSessionObjects();
        // The next log-in starts the calling service again, for the new user.
        stopService(new Intent(this, TwilioService.class));
        if (layerClient.isAuthenticated()) {
            layerClient.deauthenticate();
        } else {
            openLoginActivity();
        }
    }

    private void openLoginActivity() {
        // The dialog is closed before the activity finishes, so it does not outlive its window.
        logOutProgressDialog.dismiss();
        Intent intent = new Intent(this, ActivityLogin.class);
        // These flags clear the whole back stack, so Back from the login screen cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Bus events may be posted from a background thread. Their view work is moved to the main
        // thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case ChangeSettingsOk:
                        // The switch's current position is the value that was sent, so it is
                        // stored as confirmed.
                        currentUser.setIsReceiveUpdates(receiveUpdatesSwitch.isChecked() ? "1" : "0");
                        break;
                    case ChangeSettingsError:
                        showError(R.string.settings_error_dialog_title, busEvent);
                        // The stored value was not changed, so this puts the switch back to it.
                        showReceiveUpdates();
                        break;
                    case SetUserAlertError:
                        showError(R.string.settings_error_dialog_title, busEvent);
                        // Fetching the alerts again shows the server's values and attaches fresh
                        // listeners.
                        loadAlerts();
                        break;
                    case LogoutOK:
                        endSession();
                        break;
                    case LogoutFailed:
                        // The dialog is closed so the user can try again.
                        logOutProgressDialog.dismiss();
                        showError(R.string.logout_error_dialog_title, busEvent);
                        break;
                    case LayerDeAuthenticatedOK:
                        openLoginActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showError(int title, ToeEvent busEvent) {
        // A ToeException's own message is shown. Any other failure, including one with no
        // exception, shows the generic settings message.
        if (busEvent.getException() instanceof ToeException) {
            CustomAlertDialog.displayNormalOKAlertDialog(title, busEvent.getException().getMessage(), this);
        } else {
            CustomAlertDialog.displayNormalOKAlertDialog(title, R.string.settings_error_dialog_msg, this);
        }
    }
}
