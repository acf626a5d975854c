/*
 * Shows the splash layout, starts AppsFlyer tracking, then after a short wait routes the user
 * either to the tutorials or to login. With no saved username or password hash, or with no
 * internet connection, the tutorials open. Otherwise checkSessionState forwards the saved
 * credentials to the login screen, together with a pending target intent when one was supplied.
 * Leaving the screen finishes it in onPause, which also stops the delayed routing through the
 * isFinishing check.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.util.Utilities;

public class ActivitySplash extends ActivityBase {

    private static final String TAG = ActivitySplash.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent nextIntent = (Intent) getIntent().getParcelableExtra("nextIntent");

        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left during the wait has finished in onPause and opens nothing.
                if (isFinishing()) {
                    return;
                }
                String username = Utilities.getSavedUserName();
                String passwordMD5 = Utilities.getSavedUserPassword();

                if (Utilities.isNullOrEmpty(username) || Utilities.isNullOrEmpty(passwordMD5)
                        || !toeController.isConnectedToInternet(ActivitySplash.this)) {
                    Intent intent_tutorial = new Intent(ActivitySplash.this, ActivityTutorials.class);
                    startActivity(intent_tutorial);
                } else {
                    checkSessionState(username, passwordMD5);
                }
            }
        }, (nextIntent == null ? 700 : 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so checkSessionState reads the nextIntent of the latest launch
        // rather than the first.
        setIntent(intent);
    }

    private void checkSessionState(String username, String passwordMD5) {

        Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);

        Intent nextIntent = (Intent) getIntent().getParcelableExtra("nextIntent");
        // The target is passed on only when it names a component in this app's package other than
        // the splash itself.
        if (nextIntent != null && nextIntent.getComponent().getPackageName().equalsIgnoreCase(getPackageName()) &&
                !nextIntent.getComponent().getClassName().equalsIgnoreCase(getComponentName().getClassName())) {
            intent.putExtra("nextIntent", nextIntent);
        }

        intent.putExtra(ActivityLogin.EXTRA_USERNAME, username);
        intent.putExtra(ActivityLogin.EXTRA_PASSWORD_MD5, passwordMD5);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
