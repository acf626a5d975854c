// Stand-in for the Layer SDK: a conversation in the client's local store, with its participants
// and messages. Every change is reported to the client's change listeners.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class Conversation implements LayerObject {
    private final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
    private final LayerClient client;
    private final LayerChangeEventListener changes;
    private final Set<String> participantIds;
    private final boolean distinct;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private volatile boolean deleted;

    /**
     * Made by the client, which passes the listener that spreads this conversation's changes.
     */
    public Conversation(LayerClient client, LayerChangeEventListener changes, Collection<String> participantIds, boolean distinct) {
        this.client = client;
        this.changes = changes;
        this.participantIds = new CopyOnWriteArraySet<>(participantIds);
        this.distinct = distinct;
    }

    public Uri getId() {
        return id;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * All participants, the authenticated user included.
     */
    public Set<Identity> getParticipants() {
        Set<Identity> participants = new HashSet<>();
        for (String userId : participantIds) {
            participants.add(new Identity(userId));
        }
        return participants;
    }

    public void removeParticipants(Identity... identities) {
        Set<String> before = new HashSet<>(participantIds);
        for (Identity identity : identities) {
            participantIds.remove(identity.getUserId());
        }
        changed(new LayerChange(Type.CONVERSATION, this, LayerChange.Type.UPDATE, "participants", before, new HashSet<>(participantIds)));
    }

    public void delete(LayerClient.DeletionMode mode) {
        // The mode is ignored in this stub and the conversation is only flagged; since all users
        // signed in here share one store, the flag drops it from every user's getConversations, as
        // an ALL_PARTICIPANTS deletion does in Layer.
        deleted = true;
        changed(new LayerChange(Type.CONVERSATION, this, LayerChange.Type.DELETE, null, null, null));
    }

    public void send(Message message) {
        Message last = getLastMessage();
        message.sent(this, client.getAuthenticatedUser());
        messages.add(message);
        changed(new LayerChange(Type.MESSAGE, message, LayerChange.Type.INSERT, null, null, message),
                new LayerChange(Type.CONVERSATION, this, LayerChange.Type.UPDATE, "lastMessage", last, message));
    }

    /**
     * Oldest first.
     */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public Integer getTotalUnreadMessageCount() {
        int unread = 0;
        for (Message message : messages) {
            if (message.isUnread()) {
                unread++;
            }
        }
        return unread;
    }

    LayerClient getClient() {
        return client;
    }

    void changed(LayerChange... changeList) {
        changes.onChangeEvent(new LayerChangeEvent(Arrays.asList(changeList)));
    }
}
