package com.talvimex.projecttoe.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by the call screen for ACTION_HEADSET_PLUG: call audio goes to a plugged headset,
 * and back to the speakerphone when it is unplugged.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = HeadsetBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            Log.d(TAG, "headset plugged: " + plugged);
            ActivityVideoCall.setSpeakerphoneOn(!plugged);
        }
    }
}
