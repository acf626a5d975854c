package com.talvimex.projecttoe.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pushbots.push.Pushbots;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.SharedPrefUtility;
import com.talvimex.projecttoe.util.StorageUtilityInterface;

import javax.inject.Inject;

/**
 * Base of every screen. The shared controller, Layer client, participant provider and bus are
 * injected in onCreate, before the subclass's own code runs, and the screen receives bus events
 * from then until its first onPause (so the answer to a call made in onCreate is not lost before
 * onResume), and later while it is in the foreground.
 */
public class ActivityBase extends AppCompatActivity {

    @Inject
    protected IToeController toeController;

    @Inject
    protected LayerClient layerClient;

    @Inject
    protected ToeParticipantProvider participantProvider;

    @Inject
    protected Bus bus;

    protected DisplayImageOptions generalImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * This device's id, set by the login screen and registered with the user's devices.
     */
    protected String serialNo;

    private ProgressDialog authenticateUserProgressDialog;

    private boolean onBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ApplicationToe) getApplication()).getObjectGraph().inject(this);
        bus.register(this);
        onBus = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!onBus) {
            bus.register(this);
            onBus = true;
        }
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        onBus = false;
        super.onPause();
    }

    /**
     * A screen finished in onCreate is never paused.
     */
    @Override
    protected void onDestroy() {
        if (onBus) {
            bus.unregister(this);
            onBus = false;
        }
        super.onDestroy();
    }

    protected void hideSoftInput() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    protected Picasso getPicasso() {
        return Picasso.with(this);
    }

    protected void showAuthenticateUserProgressDialog(Context context) {
        authenticateUserProgressDialog = new ProgressDialog(context, R.style.AppCompatProgressDialogStyle);
        authenticateUserProgressDialog.setCancelable(false);
        authenticateUserProgressDialog.setTitle(R.string.get_user_identity_progress_title);
        authenticateUserProgressDialog.setIndeterminate(true);
        authenticateUserProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, and from any thread.
     */
    protected void dismissAuthenticateUserProgressDialog() {
        if (authenticateUserProgressDialog != null && authenticateUserProgressDialog.isShowing()) {
            authenticateUserProgressDialog.dismiss();
        }
    }

    /**
     * Registers the logged-in user's alias for pushes, with Pushbots and the server, and this device
     * among the user's devices. Done on every manual login, and on an automatic one only until a
     * registration has succeeded (SharedPrefUtility.clearAllData forgets that).
     */
    protected void setPushBotsAlias(boolean loginForFirstTime) {
        final StorageUtilityInterface storage = SharedPrefUtility.getInstance();
        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
        if (user == null || (!loginForFirstTime && storage.getSettingBoolean(this, StorageUtilityInterface.IS_REGISTERED_TO_PUSHBOTS, false))) {
            return;
        }
        final Context appContext = getApplicationContext();
        Pushbots.sharedInstance().setAlias(user.getAlias());
        toeController.setUserAlias(user.getUserName(), user.getAccessToken(), user.getAlias(), user).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                storage.saveSetting(appContext, StorageUtilityInterface.IS_REGISTERED_TO_PUSHBOTS, true);
                return null;
            }
        });
        toeController.updateUserDevices(user.getUserName(), user.getAccessToken(), serialNo, "android", Build.VERSION.RELEASE);
    }

    /**
     * Opens the tabs in place of the current screens and closes this one. nextIntent, when given,
     * is the screen the tabs open next; displayHelp shows the news feed's first-use help.
     */
    protected void openUserActivity(boolean displayHelp, Intent nextIntent) {
        Intent intent = new Intent(this, ActivityUserTabs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(ActivityUserTabs.DISPLAY_HELP, displayHelp);
        if (nextIntent != null) {
            intent.putExtra("nextIntent", nextIntent);
        }
        startActivity(intent);
        dismissAuthenticateUserProgressDialog();
        finish();
    }
}
