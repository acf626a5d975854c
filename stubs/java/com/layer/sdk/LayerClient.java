// Stand-in for the Layer SDK client: a messaging store kept in this process. It connects, answers
// the authentication challenge with the identity token from the app's server, and keeps the
// conversations and messages of every user who signs in here; a sign-in reports the user's
// conversations as inserted, as a sync does. All callbacks and change events are delivered on
// the main thread.
package com.layer.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every call completes inside this process on a later turn of the main loop, with no network:
 * connect always ends in onConnectionConnected and never in onConnectionError, unlike the Layer
 * client, which reaches its service and can report connection failures.
 */
public class LayerClient {
    private static final String TAG = LayerClient.class.getName();

    public enum DeletionMode {
        ALL_PARTICIPANTS
    }

    public static class Options {
        boolean broadcastPushInForeground;

        /**
         * Pushes come from this process, not from Firebase, so this changes nothing.
         */
        public Options useFirebaseCloudMessaging(boolean use) {
            return this;
        }

        public Options broadcastPushInForeground(boolean broadcast) {
            broadcastPushInForeground = broadcast;
            return this;
        }
    }

    private final Context context;
    private final Options options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<LayerConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final Set<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArraySet<>();
    private final Set<LayerChangeEventListener> eventListeners = new CopyOnWriteArraySet<>();
    private final List<Conversation> conversations = new CopyOnWriteArrayList<>();
    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile String nonce;
    private volatile Identity authenticatedUser;

    private final LayerChangeEventListener changes = event -> mainHandler.post(() -> {
        for (LayerChangeEventListener listener : eventListeners) {
            listener.onChangeEvent(event);
        }
    });

    private LayerClient(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The app id is only logged in this stub, while the Layer client uses it to pick the app whose
     * data it syncs.
     */
    public static LayerClient newInstance(Context context, String appId, Options options) {
        Log.d(TAG, "newInstance " + appId);
        return new LayerClient(context.getApplicationContext(), options);
    }

    public static void sendLogs(LayerClient client, Context context) {
        Log.i(TAG, "connected=" + client.connected + " user=" + client.authenticatedUser
                + " conversations=" + client.getConversations().size());
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isAuthenticated() {
        return authenticatedUser != null;
    }

    public Identity getAuthenticatedUser() {
        return authenticatedUser;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(() -> {
            connecting = false;
            connected = true;
            for (LayerConnectionListener listener : connectionListeners) {
                listener.onConnectionConnected(this);
            }
        });
    }

    public void disconnect() {
        connected = false;
        mainHandler.post(() -> {
            for (LayerConnectionListener listener : connectionListeners) {
                listener.onConnectionDisconnected(this);
            }
        });
    }

    /**
     * Issues a new nonce; the identity token that answers the challenge must carry it.
     */
    public void authenticate() {
        final String issued = UUID.randomUUID().toString();
        nonce = issued;
        mainHandler.post(() -> {
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onAuthenticationChallenge(this, issued);
            }
        });
    }

    /**
     * The token is base64url(header) "." base64url(claims) "." signature, and its claims carry
     * the user id in "prn" and the issued nonce in "nce".
     */
    public void answerAuthenticationChallenge(String identityToken) {
        final String userId = userIdFrom(identityToken);
        if (userId == null) {
            final LayerException e = new LayerException(LayerException.Type.INVALID_IDENTITY_TOKEN, "Unusable identity token");
            mainHandler.post(() -> {
                for (LayerAuthenticationListener listener : authenticationListeners) {
                    listener.onAuthenticationError(this, e);
                }
            });
            return;
        }
        nonce = null;
        authenticatedUser = new Identity(userId);
        mainHandler.post(() -> {
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onAuthenticated(this, userId);
            }
        });
        for (Conversation conversation : getConversations()) {
            changes.onChangeEvent(new LayerChangeEvent(Arrays.asList(
                    new LayerChange(LayerObject.Type.CONVERSATION, conversation, LayerChange.Type.INSERT, null, null, conversation))));
        }
    }

    public void deauthenticate() {
        authenticatedUser = null;
        mainHandler.post(() -> {
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onDeauthenticated(this);
            }
        });
    }

    private String userIdFrom(String identityToken) {
        try {
            // Only the claims part is decoded and the signature part is never checked in this
            // stub, unlike the Layer service, which verifies the token's signature against the key
            // the app's provider registered.
            String claims = new String(Base64.decode(identityToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(claims);
            String issued = nonce;
            String userId = json.optString("prn");
            return issued != null && issued.equals(json.optString("nce")) && !userId.isEmpty() ? userId : null;
        } catch (Exception e) {
            Log.e(TAG, "identity token: " + e);
            return null;
        }
    }

    /**
     * The authenticated user's conversations, in the order they were made.
     */
    public List<Conversation> getConversations() {
        List<Conversation> mine = new ArrayList<>();
        Identity me = authenticatedUser;
        for (Conversation conversation : conversations) {
            if (me != null && !conversation.isDeleted() && conversation.getParticipants().contains(me)) {
                mine.add(conversation);
            }
        }
        return mine;
    }

    public Conversation getConversation(Uri id) {
        for (Conversation conversation : getConversations()) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Conversations whose participants are exactly these users and the authenticated user.
     */
    public List<Conversation> getConversationsWithParticipants(String... userIds) {
        Set<Identity> wanted = withMe(userIds);
        List<Conversation> found = new ArrayList<>();
        for (Conversation conversation : getConversations()) {
            if (conversation.getParticipants().equals(wanted)) {
                found.add(conversation);
            }
        }
        return found;
    }

    public synchronized Conversation newConversationWithUserIds(ConversationOptions options, String... userIds) {
        if (authenticatedUser == null) {
            throw new IllegalStateException("Not authenticated");
        }
        if (options.isDistinct()) {
            for (Conversation existing : getConversationsWithParticipants(userIds)) {
                if (existing.isDistinct()) {
                    throw new LayerConversationException(LayerException.Type.DISTINCT_CONVERSATION_EXISTS, existing,
                            "A distinct conversation with these participants exists");
                }
            }
        }
        Set<String> participants = new HashSet<>(Arrays.asList(userIds));
        participants.add(authenticatedUser.getUserId());
        return add(participants, options.isDistinct());
    }

    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    public Message newMessage(MessageOptions options, MessagePart... parts) {
        return new Message(null, parts);
    }

    /**
     * The other party: a text message from senderUserId to the given recipients arrives in their
     * distinct conversation, which is made if it does not exist. Listeners hear of it and, when
     * the authenticated user is a recipient and push broadcasts are on, com.layer.sdk.PUSH is
     * broadcast to this app.
     */
    public synchronized Message receiveMessage(String senderUserId, String text, String... recipientUserIds) {
        Set<String> participants = new HashSet<>(Arrays.asList(recipientUserIds));
        participants.add(senderUserId);
        Conversation conversation = null;
        for (Conversation existing : conversations) {
            if (!existing.isDeleted() && existing.isDistinct() && existing.getParticipants().equals(identities(participants))) {
                conversation = existing;
            }
        }
        if (conversation == null) {
            conversation = add(participants, true);
        }
        Message message = new Message(new Identity(senderUserId), newMessagePart(text));
        conversation.send(message);
        Identity me = authenticatedUser;
        if (options.broadcastPushInForeground && me != null && !me.getUserId().equals(senderUserId)
                && participants.contains(me.getUserId())) {
            context.sendBroadcast(new Intent("com.layer.sdk.PUSH")
                    .setPackage(context.getPackageName())
                    .addCategory(context.getPackageName())
                    .putExtra("layer-push-message", text)
                    .putExtra("layer-conversation-id", conversation.getId())
                    .putExtra("layer-message-id", message.getId()));
        }
        return message;
    }

    private Conversation add(Set<String> participants, boolean distinct) {
        Conversation conversation = new Conversation(this, changes, participants, distinct);
        conversations.add(conversation);
        changes.onChangeEvent(new LayerChangeEvent(Arrays.asList(
                new LayerChange(LayerObject.Type.CONVERSATION, conversation, LayerChange.Type.INSERT, null, null, conversation))));
        return conversation;
    }

    private Set<Identity> withMe(String... userIds) {
        Set<String> ids = new HashSet<>(Arrays.asList(userIds));
        if (authenticatedUser != null) {
            ids.add(authenticatedUser.getUserId());
        }
        return identities(ids);
    }

    private static Set<Identity> identities(Set<String> userIds) {
        Set<Identity> identities = new HashSet<>();
        for (String userId : userIds) {
            identities.add(new Identity(userId));
        }
        return identities;
    }
}
