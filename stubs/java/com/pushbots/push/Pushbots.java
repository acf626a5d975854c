// Stand-in for the Pushbots SDK: keeps the handler class, alias and this install's registration id
// in the "com.pushbots" preferences, and shows a push as a system notification whose tap is
// broadcast to that handler as com.pushbots.MSG_OPEN with the push's extras.
package com.pushbots.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.UUID;

public class Pushbots {
    private static final String CHANNEL = "pushbots";
    private static final int NOTIFICATION_ID = 1;
    private static Pushbots instance;
    private Context context;

    public static synchronized Pushbots sharedInstance() {
        if (instance == null) {
            instance = new Pushbots();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The receiver that gets com.pushbots.MSG_RECEIVE and MSG_OPEN; DefaultPushHandler until set.
     */
    public void setCustomHandler(Class<?> handler) {
        preferences(context).edit().putString("custom_handler", handler.getName()).apply();
    }

    public void setAlias(String alias) {
        preferences(context).edit().putString("alias", alias).apply();
    }

    /**
     * The address pushes reach this install at: made at the first request and kept in the
     * "com.pushbots" preferences.
     */
    public String getRegistrationId() {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains("registration_id")) {
            preferences.edit().putString("registration_id", UUID.randomUUID().toString()).apply();
        }
        return preferences.getString("registration_id", null);
    }

    public NotificationBuilder NotificationBuilder() {
        return new NotificationBuilder();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.pushbots", Context.MODE_PRIVATE);
    }

    public static class NotificationBuilder {
        /**
         * Shows the "message" extra of the push; messages not yet opened are stacked in one
         * notification.
         */
        public void generateNotification(Context context, Intent pushIntent, Handler handler) {
            Bundle extras = pushIntent.getExtras();
            String message = extras.getString("message");
            if (PBNotificationIntent.notificationsArray == null) {
                PBNotificationIntent.notificationsArray = new ArrayList<>();
            }
            PBNotificationIntent.notificationsArray.add(message);

            String handlerClass = preferences(context).getString("custom_handler", DefaultPushHandler.class.getName());
            Intent open = new Intent("com.pushbots.MSG_OPEN").setClassName(context, handlerClass).putExtra("com.pushbots.MSG_OPEN", extras);
            PendingIntent tap = PendingIntent.getBroadcast(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.InboxStyle stack = new NotificationCompat.InboxStyle();
            for (String line : PBNotificationIntent.notificationsArray) {
                stack.addLine(line);
            }
            int icon = context.getApplicationInfo().icon;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(message)
                    .setNumber(PBNotificationIntent.notificationsArray.size())
                    .setStyle(stack)
                    .setContentIntent(tap)
                    .setAutoCancel(true);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
