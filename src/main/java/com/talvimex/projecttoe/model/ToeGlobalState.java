/*
 * Process-wide singleton holding the logged-in ToeUser; getLoggedInUser also sends the app back to
 * the splash screen when no user is held.
 */
package com.talvimex.projecttoe.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvimex.projecttoe.activity.ActivitySplash;

public class ToeGlobalState {

    private static ToeGlobalState instance;
    private static final String TAG = ToeGlobalState.class.getName();

    private ToeUser user;

    public static ToeGlobalState getInstance() {
        // Created lazily on first call, with no locking.
        if (instance == null) instance = new ToeGlobalState();
        return instance;
    }

    public void setLoggedInUser(ToeUser user) {
        this.user = user;
    }

    public boolean isUserSet() {
        return user != null;
    }

    public ToeUser getLoggedInUser(Context appContext) {
        if (user == null) {
            Log.d(TAG, "USER IS NULL!!. Force Login!");
            // No user in memory: restart from the splash screen in a fresh task
            Intent intent = new Intent(appContext, ActivitySplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }
        // Still returns null after launching the splash screen, so callers must handle a null
        // user.
        return user;
    }
}
