package com.talvimex.projecttoe.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvimex.projecttoe.util.Utilities;

/**
 * Gets the "dismiss_call_notification" broadcast of the incoming-call notification, sent by its
 * Reject action and when it is swiped away: the pending invite is rejected, the ringing stops and
 * the notification goes. TwilioService registers it while it runs, since the broadcast is
 * implicit.
 */
public class DismissCallNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION = "dismiss_call_notification";
    private static final String TAG = DismissCallNotificationReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "call rejected from the notification");
        if (TwilioService.invite != null) {
            TwilioService.invite.reject();
        }
        Utilities.stopCallRinging(context);
        Utilities.cancelCallNotification(context);
    }
}
