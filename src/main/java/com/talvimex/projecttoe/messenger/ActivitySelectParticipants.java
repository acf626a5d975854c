/*
 * Lets the user pick chat participants from an address bar and then opens the messages screen for
 * them. onCreate fills the picker from the identities held by participantProvider. The menu is
 * chosen by the integer conversation-mode extra. The start action checks the selection, maps it to
 * user ids, and either reuses an existing conversation with those participants or asks the
 * messages screen to create one. The group-chat action restarts this screen in mode 1, and init
 * can refill the picker from the logged-in user's friend list fetched through toeController.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.layer.atlas.AtlasAddressBar;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBase;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivitySelectParticipants extends ActivityBase {

    private static final String TAG = ActivitySelectParticipants.class.getName();
    private static final String LIMIT = "10000";
    private static String first = "0";
    /**
     * ButterKnife.bind sets this field in onCreate, so it is null before that call.
     */
    @BindView(R.id.conversation_launcher)
    AtlasAddressBar participantsPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_participants);
        ButterKnife.bind(this);
        // Any failure while reading identities or initialising the picker is logged and swallowed,
        // which leaves the picker without its initial identity set.
        try {
            participantsPicker.init(layerClient, getPicasso(), new HashSet<Identity>(participantProvider.getIdentities().values()));
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    // After user confirms
    private boolean ensureConversationReady() {
        // The selection is reduced to distinct user ids. An empty result shows a toast and returns
        // false with the picker still visible, while a non-empty one hides the picker and returns
        // true.
        Set<Identity> identity = participantsPicker.getSelectedParticipants();
        Set<String> userIds = new HashSet<>();
        for (Identity participantId : identity) {
            userIds.add(participantId.getUserId());
        }
        boolean ready = true;
        if (userIds.size() == 0) {
            ready = false;
            toast("Conversation cannot be created without participants");
        }
        if (ready) {
            participantsPicker.setVisibility(View.GONE);
        }
        return ready;
    }

    private void startMessagesActivity(int convMode) {
        Intent intent = new Intent(ActivitySelectParticipants.this, ActivityMessages.class);
        Set<Identity> identity = participantsPicker.getSelectedParticipants();
        // Identities are collapsed into a set of user ids, so two identities that share an id
        // count once.
        Set<String> userIds = new HashSet<>();
        for (Identity participantId : identity) {
            userIds.add(participantId.getUserId());
        }
        if (userIds != null && !userIds.isEmpty()) {
            String[]ensureReadyUserIds = new String[userIds.size()];
            userIds.toArray(ensureReadyUserIds);
            if (ensureReadyUserIds != null && ensureReadyUserIds.length > 0) {
                // When the lookup finds conversations, the first one's id is passed on so the
                // messages screen opens it. Otherwise the id array and the conversation.new flag
                // are sent instead.
                List<Conversation> conversations = layerClient.getConversationsWithParticipants(ensureReadyUserIds);
                if (conversations != null && !conversations.isEmpty()) {
                    Log.d(TAG, "conversation-id" + conversations.get(0).getId());
                    intent.putExtra("layer-conversation-id", conversations.get(0).getId());
                } else {
                    intent.putExtra("participantsPicker-ids", ensureReadyUserIds);
                    intent.putExtra("conversation.new", true);
                }
                // Both branches pass the mode. This screen finishes after the launch, so going
                // back from messages does not return to the picker.
                intent.putExtra("conversation-mode", convMode);
                ActivitySelectParticipants.this.startActivity(intent);
                finish();
            } else {
                ActivitySelectParticipants.this.toast("Conversation cannot be created without participants");
            }
        } else {
            ActivitySelectParticipants.this.toast("Conversation cannot be created without participants");
        }
    }

    private int getMode() {
        // A missing extra yields 0, so a screen started without a mode inflates the group-chat
        // menu in onCreateOptionsMenu.
        return getIntent().getIntExtra("conversation-mode", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getMode() == 1) {
            getMenuInflater().inflate(R.menu.menu_activity_select_participants, menu);

        } else {
            getMenuInflater().inflate(R.menu.menu_activity_select_participants_groupchat, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        // With one selected participant the start action opens mode 0, and with more it opens mode
        // 1; for example, three picked people lead to startMessagesActivity(1). Nothing opens when
        // ensureConversationReady returns false.
        if (id == R.id.action_start_group_conversation) {
            Log.d(TAG, "participantsPicker onClick");
            boolean ready = ActivitySelectParticipants.this.ensureConversationReady();
            if (ready) {
                if (participantsPicker.getSelectedParticipants().size() == 1) {
                    ActivitySelectParticipants.this.startMessagesActivity(0);
                } else {
                    startMessagesActivity(1);
                }
            }

        } else {
            // The group-chat action restarts this screen in mode 1. The item is still passed to
            // the base class, and its result is what this method returns.
            if (id == R.id.action_start_group_chat_conversation) {
                startSelectParticipantsActivity(1);
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void startSelectParticipantsActivity(int convMode) {
        // Finishing before the new instance starts replaces this screen instead of stacking a
        // second copy of it.
        finish();
        Intent intent = new Intent(ActivitySelectParticipants.this, ActivitySelectParticipants.class);
        intent.putExtra("conversation-mode", convMode);
        ActivitySelectParticipants.this.startActivity(intent);
    }

    void toast(final String msg) {
        // The toast is posted to the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivitySelectParticipants.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Nothing happens without a logged-in user or a network connection. A faulted fetch is
     * ignored, and the continuation runs on the UI thread because it touches the picker view.
     */
    public void init() {
        ToeUser loggedInUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        if (loggedInUser != null) {
            if (toeController.isConnectedToInternet(this)) {
                toeController.getUserFriendsList(LIMIT, first, loggedInUser.getUserName(), loggedInUser.getAccessToken()).continueWith(new Continuation<Map<String, ToeUser>, Void>() {
                    @Override
                    public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                        if (!task.isFaulted()) {
                            Map<String, ToeUser> friends = task.getResult();
                            initParticipantsPicker(friends);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }
        }
    }

    /**
     * A null map leaves the picker unchanged. Otherwise each friend is added as an Identity, which
     * ToeUser must be for the set to accept it, and the picker is initialised again with that set.
     */
    private void initParticipantsPicker(Map<String, ToeUser> friends) {
        if (friends != null) {
            Set<Identity> identities = new HashSet<>();
            for (ToeUser toeUser : friends.values()) {
                identities.add(toeUser);
            }
            participantsPicker.init(layerClient, getPicasso(), identities);
        }
    }

}
