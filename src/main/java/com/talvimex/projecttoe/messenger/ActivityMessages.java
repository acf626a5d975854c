package com.talvimex.projecttoe.messenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBase;
import com.talvimex.projecttoe.activity.ActivityDisplayListOfUsers;
import com.talvimex.projecttoe.fragment.FragmentTabChat;
import com.talvimex.projecttoe.util.CustomAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One Layer conversation: its messages, oldest first, and a box to write a new one. It opens the
 * conversation of the "layer-conversation-id" extra, or, with "conversation.new", one with the
 * users of "participantsPicker-ids", which is made when the first message is sent. Messages are
 * marked read while they are on screen. With one other participant the menu offers a call, with
 * more the list of participants, each of which opens a profile.
 */
public class ActivityMessages extends ActivityBase implements LayerChangeEventListener {
    private static final String TAG = ActivityMessages.class.getName();

    private ListView messagesList;
    private EditText messageText;
    private ArrayAdapter<Message> messagesAdapter;
    private Conversation conversation;
    /**
     * The user ids of the other participants.
     */
    private String[] participantIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        messagesList = (ListView) findViewById(R.id.messages_list);
        messageText = (EditText) findViewById(R.id.message_text);
        findViewById(R.id.send_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        Uri conversationId = getIntent().getParcelableExtra("layer-conversation-id");
        if (conversationId != null) {
            conversation = layerClient.getConversation(conversationId);
        }
        if (conversation != null) {
            participantIds = otherParticipants(conversation);
        } else if (getIntent().getBooleanExtra("conversation.new", false)) {
            participantIds = getIntent().getStringArrayExtra("participantsPicker-ids");
        }
        // The conversation was deleted, or Layer has not signed in.
        if (participantIds == null) {
            Log.d(TAG, "no conversation " + conversationId);
            finish();
            return;
        }
        setTitle(TextUtils.join(", ", participantIds));
        messagesAdapter = new MessagesAdapter(this);
        messagesList.setAdapter(messagesAdapter);
    }

    private String[] otherParticipants(Conversation conversation) {
        List<String> others = new ArrayList<>();
        Identity me = layerClient.getAuthenticatedUser();
        for (Identity participant : conversation.getParticipants()) {
            if (!participant.equals(me)) {
                others.add(participant.getUserId());
            }
        }
        return others.toArray(new String[others.size()]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen closed in onCreate has nothing to show.
        if (!isFinishing()) {
            layerClient.registerEventListener(this);
            showMessages();
        }
    }

    @Override
    protected void onPause() {
        layerClient.unregisterEventListener(this);
        // The chat tab recounts the unread conversations when it comes back.
        FragmentTabChat.needToRefreshUnreadConversationsNumber = true;
        super.onPause();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {
        showMessages();
    }

    /**
     * Shows the messages and marks them read, and removes the conversation's notification. A new
     * conversation is looked up first, since the other users may have started it meanwhile.
     */
    private void showMessages() {
        if (conversation == null) {
            List<Conversation> existing = layerClient.getConversationsWithParticipants(participantIds);
            if (existing.isEmpty()) {
                return;
            }
            conversation = existing.get(0);
        }
        List<Message> messages = new ArrayList<>();
        for (Message message : conversation.getMessages()) {
            // Accepting a friend request sends an empty message to open the chat; it is not shown.
            if (!text(message).isEmpty()) {
                messages.add(message);
            }
            if (message.isUnread()) {
                message.markAsRead();
            }
        }
        messagesAdapter.clear();
        messagesAdapter.addAll(messages);
        MessengerPushReceiver.getNotifications(this, layerClient, participantProvider, toeController).clear(conversation);
    }

    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (conversation == null) {
            try {
                conversation = layerClient.newConversationWithUserIds(new ConversationOptions().distinct(true), participantIds);
            } catch (LayerConversationException e) {
                // A distinct conversation with these users exists already; it is the one to use.
                if (e.getType() != LayerException.Type.DISTINCT_CONVERSATION_EXISTS) {
                    throw e;
                }
                conversation = e.getConversation();
            }
        }
        MessagePart part = layerClient.newMessagePart(text);
        conversation.send(layerClient.newMessage(new MessageOptions(), part));
        messageText.setText("");
    }

    private static String text(Message message) {
        StringBuilder text = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            if ("text/plain".equals(part.getMimeType())) {
                text.append(new String(part.getData(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_messages, menu);
        menu.findItem(R.id.action_call).setVisible(participantIds != null && participantIds.length == 1);
        menu.findItem(R.id.action_participants).setVisible(participantIds != null && participantIds.length > 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            CustomAlertDialog.displayCallOptionsDialog(this, participantIds[0]);
            return true;
        } else if (item.getItemId() == R.id.action_participants) {
            Intent intent = new Intent(this, ActivityDisplayListOfUsers.class);
            intent.putStringArrayListExtra(ActivityDisplayListOfUsers.USERS_LIST, new ArrayList<>(Arrays.asList(participantIds)));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class MessagesAdapter extends ArrayAdapter<Message> {

        MessagesAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_message_layout, parent, false);
            Message message = getItem(position);
            ((TextView) view.findViewById(R.id.message_sender)).setText(message.getSender().getUserId());
            ((TextView) view.findViewById(R.id.message_body)).setText(text(message));
            ((TextView) view.findViewById(R.id.message_time)).setText(DateUtils.formatDateTime(getContext(),
                    message.getSentAt().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            return view;
        }
    }
}
