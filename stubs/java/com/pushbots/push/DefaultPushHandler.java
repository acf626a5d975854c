// Stand-in for Pushbots: the handler used when the app sets none. It shows each push and opens
// the app when the notification is tapped.
package com.pushbots.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DefaultPushHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.pushbots.MSG_OPEN".equals(intent.getAction())) {
            PBNotificationIntent.notificationsArray = null;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Intent push = intent.getParcelableExtra("PB_ORIGINAL_INTENT");
            Pushbots.sharedInstance().NotificationBuilder().generateNotification(context, push, null);
        }
    }
}
