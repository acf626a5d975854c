// Stand-in for the Layer SDK: a message with its parts. It belongs to a conversation once sent,
// and it is unread for every participant who has not read it (the sender has).
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.changes.LayerChange;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class Message implements LayerObject {
    private final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
    private final List<MessagePart> parts;
    private final Set<String> readBy = new CopyOnWriteArraySet<>();
    private Identity sender;
    private Conversation conversation;
    private Date sentAt;

    /**
     * A null sender means the authenticated user, filled in by Conversation.send.
     */
    public Message(Identity sender, MessagePart... parts) {
        this.sender = sender;
        this.parts = Collections.unmodifiableList(Arrays.asList(parts));
    }

    public Uri getId() {
        return id;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Identity getSender() {
        return sender;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public boolean isUnread() {
        Identity me = conversation.getClient().getAuthenticatedUser();
        return me != null && !readBy.contains(me.getUserId());
    }

    public void markAsRead() {
        Identity me = conversation.getClient().getAuthenticatedUser();
        if (me != null && readBy.add(me.getUserId())) {
            conversation.changed(new LayerChange(LayerObject.Type.MESSAGE, this, LayerChange.Type.UPDATE, "isUnread", true, false),
                    new LayerChange(LayerObject.Type.CONVERSATION, conversation, LayerChange.Type.UPDATE, "totalUnreadMessageCount", null, null));
        }
    }

    void sent(Conversation conversation, Identity me) {
        this.conversation = conversation;
        if (sender == null) {
            sender = me;
        }
        sentAt = new Date();
        readBy.add(sender.getUserId());
    }
}
