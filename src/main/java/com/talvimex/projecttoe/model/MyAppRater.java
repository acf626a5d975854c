package com.talvimex.projecttoe.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.SharedPrefUtility;

/**
 * Asks the user once per app version to rate the app, after enough launches and days of that
 * version. Yes opens the app's store page; either answer ends the asking for the version, while
 * closing the dialog without one asks again at a later launch.
 */
public class MyAppRater {

    private static final String RATER_VERSION = "rater_version";
    private static final String RATER_LAUNCHES = "rater_launches";
    private static final String RATER_FIRST_LAUNCH = "rater_first_launch";
    private static final String RATER_DONE = "rater_done";

    private final Context context;
    private String versionName;
    private int daysBeforePrompt;
    private int launchesBeforePrompt;

    public MyAppRater(Context context) {
        this.context = context;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDaysBeforePrompt(int daysBeforePrompt) {
        this.daysBeforePrompt = daysBeforePrompt;
    }

    public void setLaunchesBeforePrompt(int launchesBeforePrompt) {
        this.launchesBeforePrompt = launchesBeforePrompt;
    }

    /**
     * Counts this launch and shows the question when it is due.
     */
    public void show() {
        final SharedPrefUtility storage = SharedPrefUtility.getInstance();
        if (!TextUtils.equals(versionName, storage.getSettingString(context, RATER_VERSION))) {
            // A new version starts counting again.
            storage.saveSetting(context, RATER_VERSION, versionName);
            storage.saveSetting(context, RATER_LAUNCHES, 0);
            storage.saveSetting(context, RATER_FIRST_LAUNCH, System.currentTimeMillis());
            storage.saveSetting(context, RATER_DONE, false);
        }
        if (storage.getSettingBoolean(context, RATER_DONE, false)) {
            return;
        }
        int launches = storage.getSettingInteger(context, RATER_LAUNCHES, 0) + 1;
        storage.saveSetting(context, RATER_LAUNCHES, launches);
        long daysUsed = (System.currentTimeMillis() - storage.getSettingLong(context, RATER_FIRST_LAUNCH, 0)) / (24L * 60 * 60 * 1000);
        if (launches < launchesBeforePrompt || daysUsed < daysBeforePrompt) {
            return;
        }
        CustomAlertDialog.displayConfirmDialog(R.string.rate_app_title, R.string.rate_app_msg, context).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                storage.saveSetting(context, RATER_DONE, true);
                if (task.getResult()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                }
                return null;
            }
        });
    }
}
