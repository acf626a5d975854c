// Stand-in for Layer Atlas: one row per conversation of the authenticated user, latest activity
// first, titled with the other participants' names and showing the last message; unread
// conversations have a bold title. It reloads on every Layer change.
package com.layer.atlas.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AtlasConversationsAdapter extends RecyclerView.Adapter<AtlasConversationsAdapter.ViewHolder> implements LayerChangeEventListener {

    public interface OnConversationClickListener {
        void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation);

        boolean onConversationLongClick(AtlasConversationsAdapter adapter, Conversation conversation);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView lastMessage;

        ViewHolder(LinearLayout row) {
            super(row);
            title = (TextView) row.getChildAt(0);
            lastMessage = (TextView) row.getChildAt(1);
        }
    }

    private final LayerClient layerClient;
    private final Map<String, Identity> identities;
    private final List<Conversation> conversations = new ArrayList<>();
    private OnConversationClickListener listener;

    public AtlasConversationsAdapter(LayerClient layerClient, Map<String, Identity> identities) {
        this.layerClient = layerClient;
        this.identities = identities;
        refresh();
    }

    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        conversations.clear();
        conversations.addAll(layerClient.getConversations());
        Collections.sort(conversations, (a, b) -> Long.compare(lastActivity(b), lastActivity(a)));
        notifyDataSetChanged();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent event) {
        refresh();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.addView(new TextView(parent.getContext()));
        row.addView(new TextView(parent.getContext()));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Conversation conversation = conversations.get(position);
        holder.title.setText(title(conversation));
        holder.title.setTypeface(null, conversation.getTotalUnreadMessageCount() > 0 ? Typeface.BOLD : Typeface.NORMAL);
        Message last = conversation.getLastMessage();
        holder.lastMessage.setText(last == null ? "" : text(last));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConversationClick(this, conversation);
            }
        });
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onConversationLongClick(this, conversation));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    private String title(Conversation conversation) {
        StringBuilder title = new StringBuilder();
        for (Identity participant : conversation.getParticipants()) {
            if (participant.equals(layerClient.getAuthenticatedUser())) {
                continue;
            }
            Identity known = identities.get(participant.getUserId());
            title.append(title.length() > 0 ? ", " : "").append(known != null ? known.getDisplayName() : participant.getUserId());
        }
        return title.toString();
    }

    private static String text(Message message) {
        StringBuilder text = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            if (part.getMimeType().startsWith("text/")) {
                text.append(new String(part.getData(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    private static long lastActivity(Conversation conversation) {
        Message last = conversation.getLastMessage();
        return last == null ? 0 : last.getSentAt().getTime();
    }
}
