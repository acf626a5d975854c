/*
 * Runs incoming push intents on the IntentService worker thread. An intent that is both a GCM
 * receive and carries a PushBots id is rebroadcast as com.pushbots.MSG_RECEIVE, aimed at the
 * handler class named in the PushBots preferences, or at DefaultPushHandler when none is set.
 * After either branch, the wake lock taken by ToeGCMBroadcastReceiver is released through
 * completeWakefulIntent.
 */
package com.talvimex.projecttoe.toepushbots;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.talvimex.projecttoe.util.Utilities;
import com.pushbots.push.DefaultPushHandler;

/**
 * Service to handle GCM messages.
 */
public class ToeGCMIntentService extends IntentService {
    private static final String TAG = ToeGCMIntentService.class.getName();
    private Handler mHandler;
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String GCM_TYPE = "gcm";

    /**
     * True only for the GCM receive action. Within it, a message_type of null or "gcm" passes, and
     * any other value returns false.
     */
    private static boolean isGcmMessage(final Intent intent) {
        Log.d(TAG, intent.toString());
        final String action = intent.getAction();

        if (GCM_RECEIVE.equals(action)) {
            // A missing message type counts as a regular GCM message.
            final String messageType = intent.getStringExtra("message_type");
            return (messageType == null || GCM_TYPE.equals(messageType));
        }
        return false;
    }

    /**
     * Needs a non-null intent with extras and a "pb_n_id" extra. A GCM message without that id
     * returns false.
     */
    private static boolean isPushbotsBMessage(final Intent intent) {

        // Check if it is a PushBots message.
        if (intent != null && intent.getExtras() != null) {
            return (intent.getStringExtra("pb_n_id") != null);
        }
        return false;
    }

    public ToeGCMIntentService() {
        super("ToeGCMIntentService");
        // With redelivery on, if the process dies before onHandleIntent returns, the system
        // restarts the service and delivers the intent again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // isGcmMessage runs first, so a GCM intent that lacks a PushBots id still falls to the
        // skip branch.
        if (isGcmMessage(intent) && isPushbotsBMessage(intent)) {
            // Receive Notification.
            Log.d(TAG, "Received a Notification.");
            Log.d(TAG, "intent detail: " + Utilities.intentToString(intent));

            // "custom_handler" is read from the private "com.pushbots" preferences file and is
            // null when it was never set.
            final SharedPreferences mSharedPref = this.getSharedPreferences("com.pushbots", Context.MODE_PRIVATE);
            final String customHandler = mSharedPref.getString("custom_handler", null);

            Log.d(TAG, "customHandler:" + customHandler);

            Intent pushbotsMessageIntent = new Intent("com.pushbots.MSG_RECEIVE");

            // The whole extras Bundle goes under a single key that has the same string as the
            // action.
            pushbotsMessageIntent.putExtra("com.pushbots.MSG_RECEIVE", intent.getExtras());

            if (customHandler != null) {
                try {
                    // Loads the handler by its fully qualified class name. If it cannot be found,
                    // the error is logged and the intent is left without a class, so it is
                    // broadcast by its action alone.
                    pushbotsMessageIntent.setClass(this, Class.forName(customHandler));

                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "Custom Handler function " + customHandler + "doesn't exist");
                    e.printStackTrace();
                }
            } else {
                pushbotsMessageIntent.setClass(this, DefaultPushHandler.class);
            }

            // The untouched incoming intent travels along as well, so a receiver can read fields
            // that the extras Bundle lacks.
            pushbotsMessageIntent.putExtra("PB_ORIGINAL_INTENT", intent);

            // Broadcast Intent.
            sendBroadcast(pushbotsMessageIntent);
        } else {
            // Skipped intents still reach the wake-lock release below, so a wake lock is not left
            // held.
            Log.d(TAG, "Not a Pushbots message (no pb_n_id)! Skipping");
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver
        ToeGCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
