package com.talvimex.projecttoe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.layer.atlas.AtlasConversationsRecyclerView;
import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.ConversationOptions;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.messenger.MessengerPushReceiver;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;

public class FragmentTabChat extends FragmentBase implements LayerChangeEventListener {
    private static final String TAG = FragmentTabChat.class.getName();
    public static boolean needToRefreshUnreadConversationsNumber = false;
    private boolean isInit = false;
    private boolean isParticipantsProvidersReay = false;
    public static AtlasConversationsRecyclerView myConversationsList;
    @BindView(R.id.conversation_list_Loading)
    ProgressBar conversationsListLoading;
    TextView emptyChatsView;
    private Unbinder unbinder;
    ToeUser user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate( R.layout.fragment_tab_chats, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        emptyChatsView = (TextView) rootView.findViewById(R.id.empty_chats_view);
        myConversationsList = (AtlasConversationsRecyclerView) rootView.findViewById(R.id.conversationslist);
        conversationsListLoading.setVisibility(View.VISIBLE);
        user = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        checkLayerConnectionAndAuthentication();
        return rootView;
    }

    private void checkLayerConnectionAndAuthentication() {
        if (layerClient.isConnected()) {
            Log.d(TAG, "Chat Activity: Already Connected");
            if (layerClient.isAuthenticated()) {
                Log.d(TAG, "Chat Activity: Already Authenticated");
                isParticipantsProvidersReay = false;
                participantProvider.getUserFriendsList();
                conversationsListLoading.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "Chat Activity: Connected but NOT Authenticated");
                conversationsListLoading.setVisibility(View.VISIBLE);
                layerClient.authenticate();
            }
        } else if (layerClient.isConnecting()) {
            Log.d(TAG, "Chat Activity: Connecting. Wait.....");
        } else {
            Log.d(TAG, "Chat Activity: NOT Connected");
            layerClient.connect();
            conversationsListLoading.setVisibility(View.VISIBLE);
        }
    }

    private void initConversationsList() {
        isInit = true;
        Log.d(TAG, "InitConvList ");
        if (myConversationsList.isInit()) {
            Log.d(TAG, "InitConvList refresh");
            myConversationsList.refresh();
        } else {
            //step for app badge
            Utilities.saveChatBadgeNumber(String.valueOf(0));
            myConversationsList.init(layerClient, getPicasso(),
                    participantProvider.getIdentities())
                    .setInitialHistoricMessagesToFetch(20)
                    .setOnConversationClickListener(new AtlasConversationsAdapter.OnConversationClickListener() {
                        @Override
                        public void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation) {
                            startMessagesActivity(conversation);
                        }

                        @Override
                        public boolean onConversationLongClick(AtlasConversationsAdapter adapter, Conversation conversation) {
                            if (conversation != null && toeController.isConnectedToInternet(getActivity())) {
                                openConversationLongPressOptions(conversation);
                                return true;
                            }
                            return false;
                        }
                    });
            layerClient.registerEventListener(this);
            Log.d(TAG, "init");
            checkEmptyView(myConversationsList.getAdapter());
        }
    }

    private void checkEmptyView(RecyclerView.Adapter adapter) {
        Log.d(TAG, "checkEmptyView");
        Log.d(TAG, "count: " + Utilities.hasConversation(layerClient));
        if (Utilities.hasConversation(layerClient)) {
            emptyChatsView.setVisibility(View.GONE);
        } else {
            emptyChatsView.setVisibility(View.VISIBLE);
        }
    }

    private void openConversationLongPressOptions(Conversation selectedConversation) {
        int nOfParticipants = selectedConversation.getParticipants().size();
        Log.d(TAG, "nOfParticipants" + nOfParticipants);
        String[] items;
        if (nOfParticipants > 2) {//group conversation
            items = getResources().getStringArray(R.array.group_conv_options_string_array);
            openGroupConversationOptions(items, selectedConversation);
        } else {
            items = getResources().getStringArray(R.array.conv_options_string_array);
            openSingleConversationOptions(items, selectedConversation);
        }
    }

    /**
     * @param items                  0 -> Leave Group
     * @param selectedConversation
     *
     */
    private void openGroupConversationOptions(String[] items, final Conversation selectedConversation) {
        CustomAlertDialog.
                displayOptionsDialog(getResources().
                        getString(R.string.dialog_conv_options_title), items, getActivity())
                .onSuccess(new Continuation<Integer, Object>() {
                    @Override
                    public Object then(Task<Integer> task) throws Exception {
                        Integer selectedOption = task.getResult();
                        switch (selectedOption) {
                            case ConversationOptions.LeaveConversation:
                                //Leave Group
                                CustomAlertDialog.displayConfirmDialog(R.string.leave_group_conv_dialog_title,
                                        R.string.leave_group_conv_dialog_msg, getContext()).onSuccess(new Continuation<Boolean, Object>() {
                                    @Override
                                    public Object then(Task<Boolean> task) throws Exception {
                                        if (task.getResult() && selectedConversation != null) {
                                            MessengerPushReceiver.getNotifications(getContext(),layerClient,participantProvider,toeController).clear(selectedConversation);
                                            selectedConversation.removeParticipants(layerClient.getAuthenticatedUser());
                                            Toast.makeText(getContext(), R.string.leave_group_conv_success_msg, Toast.LENGTH_SHORT).show();
                                        }
                                        return null;
                                    }
                                });
                                break;
                        }
                        return null;
                    }
                });
    }

    /**
     * @param items 0 -> Delete , 1 -> View Contact
     * @param selectedConversation
     *
     */
    private void openSingleConversationOptions(String[] items, final Conversation selectedConversation) {
        CustomAlertDialog.
                displayOptionsDialog(getResources().
                        getString(R.string.dialog_conv_options_title), items, getActivity())
                .onSuccess(new Continuation<Integer, Object>() {
                    @Override
                    public Object then(Task<Integer> task) throws Exception {
                        Integer selectedOption = task.getResult();
                        switch (selectedOption) {
                            case ConversationOptions.Delete:
                                // Delete
                                CustomAlertDialog.displayConfirmDialog(R.string.delete_conv_dialog_title,
                                        R.string.delete_conv_dialog_msg, getContext()).onSuccess(new Continuation<Boolean, Object>() {
                                    @Override
                                    public Object then(Task<Boolean> task) throws Exception {
                                        if (task.getResult()) {
                                            if (selectedConversation != null) {
                                                Toast.makeText(getContext(), R.string.delete_conv_success_msg, Toast.LENGTH_SHORT).show();
                                                selectedConversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                                                myConversationsList.getAdapter().notifyDataSetChanged();
                                                MessengerPushReceiver.getNotifications(getContext(),layerClient,participantProvider,toeController).clear(selectedConversation);
                                            }
                                        }
                                        return null;
                                    }
                                });
                                break;
                            case ConversationOptions.ViewContact:
                                //View Contact
                                if (user != null && selectedConversation.getParticipants() != null &&
                                        !selectedConversation.getParticipants().isEmpty() && selectedConversation.getParticipants().size() < 3) {
                                    Log.d(TAG, "View Contact");
                                }
                                break;
                        }
                        return null;
                    }
                });
    }

    public static void updateConversationsListValues() {
        Log.d(TAG, "updateValues");
        if (myConversationsList != null) {
            if (myConversationsList.isInit()) {
                myConversationsList.refresh();
            }
        }
    }

    private void startMessagesActivity(Conversation c) {
        Intent intent = new Intent(getContext(), ActivityMessages.class);
        if (c != null) {
            intent.putExtra("layer-conversation-id", c.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "FragmentTabChat onResume");
        if (!isInit || (!myConversationsList.isInit() && layerClient.isAuthenticated() && isParticipantsProvidersReay) ) {
            Log.d(TAG, "myConversationsList Not Initialized");
            initConversationsList();
        }
        adjustOnBackAction();
        if (needToRefreshUnreadConversationsNumber) {
            Log.d(TAG, "count And Update Unread Notifications. Open Msg and back.");
            callUnReadNotificationCount();
            needToRefreshUnreadConversationsNumber = false;
        }
        checkEmptyView(myConversationsList.getAdapter());
    }

    private void adjustOnBackAction() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Intent intent = new Intent(getContext(), ActivityUserTabs.class);
                        intent.putExtra("New_Tab_Position_Info", TabState.NewsFeed);
                        getContext().startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe
    public void onEvent(ToeEvent busEvent) {
        Log.d(TAG, "devuser, onEvent");
        Log.d(TAG, "devuser, getContext() : " + getContext());
        ToeUser loggedInUser = ToeGlobalState.getInstance().getLoggedInUser(getContext());
        Log.d(TAG, "devuser, loggedInUser : " + loggedInUser);
        Log.d(TAG, "devuser, busEvent.getType() : " + busEvent.getType());
        switch (busEvent.getType()) {
            case GetIdentityTokenOK:
                Log.d(TAG, "event layer: GetIdentityTokenOK event ");
                break;
            case GetIdentityTokenFailed:
                Log.d(TAG, "event layer: GetIdentityTokenFailed event ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getResources().
                                getString(R.string.get_user_identity_failed_msg), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case LayerAuthenticationChallenge:
                Log.d(TAG, "event layer: LayerAuthenticationChallenge");
                String nonce = (String) busEvent.getData();
                Log.d(TAG, "devuser, loggedInUser : " + loggedInUser);
                if (loggedInUser != null && loggedInUser.getUserName() != null && toeController.isConnectedToInternet(getContext())) {
                    toeController.getIdentityToken(loggedInUser.getUserName(),
                            nonce, loggedInUser.getAccessToken()).onSuccess(new Continuation<String, Void>() {
                        @Override
                        public Void then(Task<String> task) throws Exception {
                            // A failed call gives no token; GetIdentityTokenFailed has told the user.
                            if (task.getResult() == null) {
                                return null;
                            }
                            String identityToken = task.getResult();
                            Log.d(TAG, "eit received");
                            layerClient.answerAuthenticationChallenge(identityToken);
                            Log.d(TAG, "Identity Object after eit " + layerClient.getAuthenticatedUser());
                            return null;
                        }
                    });
                }
                break;
            case LayerAuthenticationFailed:
                Log.d(TAG, "event layer: LayerAuthenticationFailed");
                Toast.makeText(getContext(), getResources()
                        .getString(R.string.layer_authenticationFailed), Toast.LENGTH_SHORT).show();
                break;
            case LayerAuthenticatedOK:
                Log.d(TAG, "event layer: LayerAuthenticatedOK");
                isParticipantsProvidersReay = false;
                participantProvider.getUserFriendsList();
                conversationsListLoading.setVisibility(View.GONE);
                break;
            case LayerConnectionError:
                Log.d(TAG, "event layer: LayerConnectionError");
                break;
            case LayerConnected:
                Log.d(TAG, "event layer: LayerConnected");
                if (!layerClient.isAuthenticated()) {
                    Log.d(TAG, "event layer: isAuthenticated false");
                    conversationsListLoading.setVisibility(View.VISIBLE);
                    layerClient.authenticate();
                } else {
                    Log.d(TAG, "event Layer: already authenticated");
                    Log.d(TAG, "event layer: isAuthenticated true");
                    Log.d(TAG, "Identity Object " + layerClient.getAuthenticatedUser());
                    conversationsListLoading.setVisibility(View.GONE);
                    isParticipantsProvidersReay = false;
                    participantProvider.getUserFriendsList();
                }
                break;
            case GetUserFriendsFailed:
                Log.d(TAG, "GetUserFriendsFailed event layer ");
                conversationsListLoading.setVisibility(View.GONE);
                break;
            case GetUserFriendsOK:
                Log.d(TAG, "GetUserFriendsOK event layer");
                isParticipantsProvidersReay = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initConversationsList();
                    }
                });
                break;
        }
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {
        Log.d(TAG, "Conv layerChangeEvent " +layerChangeEvent);
        checkEmptyView(myConversationsList.getAdapter());
        List<LayerChange> changes = layerChangeEvent.getChanges();
        for (LayerChange change : changes) {
            Log.d(TAG,  " Conv change :" + change.getObjectType() +", "
                    + change.getChangeType() + ", " +change.getAttributeName() +", "+change.getOldValue() +", " + change.getNewValue());
            if((change.getObjectType() == LayerObject.Type.CONVERSATION && ((change.getChangeType() == LayerChange.Type.INSERT )|| (change.getChangeType() == LayerChange.Type.UPDATE)))) {
                callUnReadNotificationCount();
                break;
            }
        }
    }

    private void callUnReadNotificationCount() {
        try {
            if (getActivityUserTabs() != null) {
                String s = "0";
                if (getActivityUserTabs().chatBadge != null) {
                    s = "0" + getActivityUserTabs().chatBadge.getText();
                }
                int chatBadgeCurrentValue = Integer.valueOf(s);
                int unReadMessages = Utilities.countOfConversationsWithUnReadMessages(layerClient);
                Log.d(TAG, "chatBadgeCurrentValue : " + chatBadgeCurrentValue);
                Log.d(TAG, "unReadMessages : " + unReadMessages);
                if (chatBadgeCurrentValue != unReadMessages) {
                    Log.d(TAG, "count And Update Unread Notifications");
                    getActivityUserTabs().countAndUpdateUnreadNotifications();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR: "+e.getMessage());
        }
    }
}
