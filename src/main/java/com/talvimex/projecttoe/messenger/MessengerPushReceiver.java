/*
 * Turns Layer chat pushes into one inbox-style notification per conversation. onReceive injects
 * its fields, then passes the push's ids and text to a single Notifications object that the
 * process shares with ActivityMessages. add looks the message up in Layer's store, appends a line
 * to that conversation's list and reposts the notification, whose tag is the conversation id.
 * ActivityMessages calls clear when it shows a conversation, which drops both the lines and the
 * notification. The methods of Notifications are synchronized, so pushes and screen updates never
 * touch the map at the same time.
 */
package com.talvimex.projecttoe.messenger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Receives Layer's chat push, com.layer.sdk.PUSH, which Layer sends in the foreground too, and
 * shows the new message in its conversation's notification. Tapping it opens the conversation.
 */
public class MessengerPushReceiver extends BroadcastReceiver {
    private static final String TAG = MessengerPushReceiver.class.getName();
    /**
     * Static, so the collected lines outlive any single receiver instance and are the same ones
     * ActivityMessages clears.
     */
    private static Notifications notifications;

    /**
     * The three injected fields stay null until the inject call at the top of onReceive.
     */
    @Inject
    IToeController toeController;

    @Inject
    LayerClient layerClient;

    @Inject
    ToeParticipantProvider participantProvider;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ApplicationToe) context.getApplicationContext()).getObjectGraph().inject(this);
        // The same "layer-conversation-id" key is the one ActivityMessages and openConversation
        // use.
        Uri conversationId = intent.getParcelableExtra("layer-conversation-id");
        Uri messageId = intent.getParcelableExtra("layer-message-id");
        String text = intent.getStringExtra("layer-push-message");
        Log.d(TAG, "push for " + conversationId);
        getNotifications(context, layerClient, participantProvider, toeController).add(conversationId, messageId, text);
    }

    /**
     * The chat notifications of the process, one per conversation. The participant provider is not
     * needed: a sender's user id is the user name shown.
     */
    public static synchronized Notifications getNotifications(Context context, LayerClient layerClient,
                                                              ToeParticipantProvider participantProvider, IToeController toeController) {
        // Only the first caller's arguments are kept for the rest of the process. The application
        // context is stored, so an activity passed in is not held.
        if (notifications == null) {
            notifications = new Notifications(context.getApplicationContext(), layerClient, toeController);
        }
        return notifications;
    }

    public static class Notifications {
        private static final String CHANNEL = "messages";
        /**
         * Notifications are told apart by their tag, the conversation id, so each conversation has
         * one notification that each new message replaces.
         */
        private static final int NOTIFICATION_ID = 2;

        private final Context context;
        private final LayerClient layerClient;
        private final IToeController toeController;
        private final NotificationManager manager;
        /**
         * The lines shown for each conversation, oldest first, until its notification is cleared.
         */
        private final Map<Uri, List<String>> lines = new HashMap<>();

        Notifications(Context context, LayerClient layerClient, IToeController toeController) {
            this.context = context;
            this.layerClient = layerClient;
            this.toeController = toeController;
            this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from API 26 on; on older systems NotificationCompat
            // ignores the channel id.
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.messages_channel),
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }

        /**
         * A message already read, such as one that arrived in the conversation on screen, or one
         * not in the store, is not shown.
         */
        synchronized void add(Uri conversationId, Uri messageId, String text) {
            // A null conversation leaves message null, and the push is then dropped below.
            Conversation conversation = layerClient.getConversation(conversationId);
            Message message = null;
            if (conversation != null) {
                // The scan covers every message, and the last one whose id matches is kept.
                for (Message candidate : conversation.getMessages()) {
                    if (candidate.getId().equals(messageId)) {
                        message = candidate;
                    }
                }
            }
            if (message == null || !message.isUnread()) {
                return;
            }
            String sender = message.getSender().getUserId();
            // The first shown message of a conversation creates its list.
            List<String> shown = lines.get(conversationId);
            if (shown == null) {
                shown = new ArrayList<>();
                lines.put(conversationId, shown);
            }
            // The line uses the push's text, not the stored message parts.
            shown.add(sender + ": " + text);

            // For example, pushes "hi" from a, "yo" from b and "ok" from a give the lines "a: hi",
            // "b: yo" and "a: ok". They also give a count of 3, the title "a" and the text "ok".
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (String line : shown) {
                style.addLine(line);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(R.drawable.tutorial_logo)
                    .setContentTitle(sender)
                    .setContentText(text)
                    .setStyle(style)
                    .setNumber(shown.size())
                    .setContentIntent(openConversation(conversationId))
                    .setAutoCancel(true);
            // Posting again under the same tag and id replaces the previous notification.
            manager.notify(conversationId.toString(), NOTIFICATION_ID, builder.build());
        }

        public synchronized void clear(Conversation conversation) {
            // Removing the list makes the next push start again at one line. Tapping the
            // notification auto-cancels it but keeps the list until this runs.
            lines.remove(conversation.getId());
            manager.cancel(conversation.getId().toString(), NOTIFICATION_ID);
        }

        /**
         * Opens the conversation, through the splash screen and login when the user is not logged
         * in.
         */
        private PendingIntent openConversation(Uri conversationId) {
            Intent intent = new Intent(context, ActivityMessages.class);
            intent.putExtra("layer-conversation-id", conversationId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Any state other than LoggedIn routes through the splash screen, with the
            // conversation intent passed as "nextIntent".
            if (toeController.sessionState() != SessionState.LoggedIn) {
                Intent nextIntent = intent;
                intent = new Intent(context, ActivitySplash.class);
                intent.putExtra("nextIntent", nextIntent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // The request code comes from the conversation id, so each conversation gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
            return PendingIntent.getActivity(context, conversationId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
