package com.talvimex.projecttoe.toepushbots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityCreateProfile;
import com.talvimex.projecttoe.activity.ActivityPendingRequests;
import com.talvimex.projecttoe.activity.ActivityPostDetails;
import com.talvimex.projecttoe.activity.ActivityReviewPage;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.activity.ActivityUserReviewPage;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.NotificationType;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabNotification;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;
import com.talvimex.projecttoe.model.UnreadNotificationCounts;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pushbots.push.PBNotificationIntent;
import com.pushbots.push.Pushbots;

import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ToeNotificationCustomHandler extends BroadcastReceiver {

    private static final String TAG = ToeNotificationCustomHandler.class.getName();
    public final static String PB_ORIG_INTENT = "PB_ORIGINAL_INTENT";
    private MixpanelAPI mixpanel;


    @Inject
    IToeController toeController;
    @Inject
    LayerClient layerClient;
    @Inject
    ToeParticipantProvider participantProvider;

    private String USER_NAME;
    private String ACCESS_TOKEN;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:"+intent);

        mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), "YOUR_MIXPANEL_TOKEN");

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            String action = intent.getAction();
            Log.d(TAG,"action="+action);

            if(action.equalsIgnoreCase("com.pushbots.REG")){
                Log.d(TAG,"EVENT_REG");
            }
            // Every action except BOOT_COMPLETED injects the controller, Layer client and
            // participant provider from the application's object graph. These fields are null
            // until this call, so nothing below may run before it.
            if(!action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
                ((ApplicationToe) context.getApplicationContext()).getObjectGraph().inject(this);
                // Check if this app has been launched with a session authenticated
                if (toeController.sessionState() == SessionState.LoggedIn ||
                        (Utilities.getSavedUserName()!=null && Utilities.getSavedUserAccessToken()!=null)) {

                    // The gate passes either with a LoggedIn session or with both saved
                    // credentials present. On neither it returns before reading any payload, so no
                    // routing, badge update or notification happens.
                    USER_NAME = Utilities.getSavedUserName();
                    ACCESS_TOKEN = Utilities.getSavedUserAccessToken();

                }
                else{
                    Log.d(TAG,"Not logged in!");
                    return;
                }
                // Defaults for payload keys that are absent; no screen is opened for type 0.
                // String.valueOf turns a key present with a null value into the text "null", not "".
                String typeId ="0";
                String objectId ="";
                String message ="";
                String postOwner="";
                String networkName ="";

                if(action.equalsIgnoreCase("com.pushbots.MSG_OPEN")){
                    if(PBNotificationIntent.notificationsArray !=null){
                        PBNotificationIntent.notificationsArray = null;
                    }

                    Bundle PushdataOpen = intent.getExtras().getBundle("com.pushbots.MSG_OPEN");

                    Set<String> keys = PushdataOpen.keySet();
                    for (String key : keys){
                        Log.d(TAG,"Key = " + key + ", Value = "+String.valueOf(PushdataOpen.get(key)));
                    }

                    Log.d(TAG,"User clicked notification with Message: "+PushdataOpen.get("message"));

                    // by following the key names we expect to have in our payload
                    if(PushdataOpen.containsKey("type_id")){
                        typeId = String.valueOf(PushdataOpen.get("type_id"));
                    }
                    if(PushdataOpen.containsKey("object_id")){
                        objectId = String.valueOf(PushdataOpen.get("object_id"));
                    }
                    if(PushdataOpen.containsKey("message")){
                        message = String.valueOf(PushdataOpen.get("message"));
                    }
                    if(PushdataOpen.containsKey("added_by")){
                        postOwner = String.valueOf(PushdataOpen.get("added_by"));
                    }
                    if(PushdataOpen.containsKey("network_name")){
                        networkName = String.valueOf(PushdataOpen.get("network_name"));
                    }
                    if(PushdataOpen.containsKey("network_image")){
                        String networkImage = String.valueOf(PushdataOpen.get("network_image"));
                    }


                    Log.d(TAG,"typeId: "+  typeId);
                    Log.d(TAG,"objectId: "+  objectId);
                    Log.d(TAG,"message: "+  message);
                    Log.d(TAG,"postOwner: "+  postOwner);
                    Log.d(TAG,"networkName: "+  networkName);

                    // Without a LoggedIn session (the app was not running) the screen opens through
                    // the splash, which logs in with the saved credentials and then opens it as
                    // its nextIntent.
                    Context opener = toeController.sessionState() == SessionState.LoggedIn ? context : new ContextWrapper(context) {
                        @Override
                        public void startActivity(Intent screen) {
                            Intent splash = new Intent(getBaseContext(), ActivitySplash.class);
                            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            super.startActivity(splash.putExtra("nextIntent", screen));
                        }
                    };
                    if ((Utilities.getSavedUserName()!=null && Utilities.getSavedUserAccessToken()!=null)) {
                        USER_NAME = Utilities.getSavedUserName();
                        ACCESS_TOKEN = Utilities.getSavedUserAccessToken();

                        Intent iActivityUserProfile;

                        // Maps type_id to a screen. Each start uses NEW_TASK because a
                        // receiver context has no activity task. CLEAR_TASK replaces the app's
                        // existing stack with the opened screen.
                        switch (Integer.valueOf(typeId)) {
                            case NotificationType.NetworkAdmin_Accept_Join_Request:
                                Intent iActivityCreateGroupProfile= new Intent(context, ActivityCreateGroupProfile.class);
                                iActivityCreateGroupProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityCreateGroupProfile.putExtra("Current_Network_Id", objectId);
                                opener.startActivity(iActivityCreateGroupProfile);
                                break;
                            case NotificationType.Add_Friend_Request:
                                Intent intentUserTabs = new Intent(context, ActivityUserTabs.class);
                                intentUserTabs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Tab position 2 is the same index updateUnreadNotifications
                                // compares against for the request badge.
                                intentUserTabs.putExtra("New_Tab_Position_Info", TabState.Requests);
                                opener.startActivity(intentUserTabs);
                                break;
                            case NotificationType.Give_Hug:
                                Intent iActivityPostDetails_addhug = new Intent(context, ActivityPostDetails.class);
                                iActivityPostDetails_addhug.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityPostDetails_addhug.putExtra("post_id", objectId);
                                // The static indicator is set before startActivity so the
                                // activity sees it when it starts.
                                ActivityPostDetails.indicator = "1";
                                opener.startActivity(iActivityPostDetails_addhug);
                                break;
                            case NotificationType.Add_Post_Comment:
                                Intent iActivityPostDetails_addcomment = new Intent(context, ActivityPostDetails.class);
                                iActivityPostDetails_addcomment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityPostDetails_addcomment.putExtra("post_id", objectId);
                                ActivityPostDetails.indicator = "1";
                                opener.startActivity(iActivityPostDetails_addcomment);
                                break;
                            case NotificationType.Owner_Post_Comment:
                                Intent iActivityPostDetails_involved = new Intent(context, ActivityPostDetails.class);
                                iActivityPostDetails_involved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityPostDetails_involved.putExtra("post_id", objectId);
                                ActivityPostDetails.indicator = "1";
                                opener.startActivity(iActivityPostDetails_involved);
                                break;
                            case NotificationType.Super_User_Post:
                                Intent iActivityPostDetails_own = new Intent(context, ActivityPostDetails.class);
                                iActivityPostDetails_own.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityPostDetails_own.putExtra("post_id", objectId);
                                ActivityPostDetails.indicator = "1";
                                opener.startActivity(iActivityPostDetails_own);
                                break;
                            case NotificationType.Network_Private_Post:
                                Intent iActivityPostDetails_postFollow = new Intent(context, ActivityPostDetails.class);
                                iActivityPostDetails_postFollow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityPostDetails_postFollow.putExtra("post_id", objectId);
                                ActivityPostDetails.indicator = "1";
                                opener.startActivity(iActivityPostDetails_postFollow);
                                break;
                            case NotificationType.Join_Small_Network:
                                Intent intentViewFriendProfile= new Intent(context, ActivityViewFriendProfile.class);
                                intentViewFriendProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intentViewFriendProfile.putExtra("friend_user_name", postOwner);
                                ActivityViewFriendProfile.indicatorForFriendProfile = "1";
                                opener.startActivity(intentViewFriendProfile);
                                break;
                            case NotificationType.Earned_Helper_Badge:
                            case NotificationType.EARNED_BADGE:
                            case NotificationType.EARNED_AMBASSADOR_BADGE:
                                iActivityUserProfile = new Intent(context, ActivityCreateProfile.class);
                                iActivityUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityCreateProfile.indicatorForOpeningFromPushBots = "1";
                                opener.startActivity(iActivityUserProfile);
                                break;
                            case NotificationType.USER_Review_Added:
                                iActivityUserProfile = new Intent(context, ActivityUserReviewPage.class);
                                // Uses the logged-in user's saved name, not a payload value.
                                iActivityUserProfile.putExtra("profile_username", USER_NAME);
                                iActivityUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                opener.startActivity(iActivityUserProfile);
                                break;
                            case NotificationType.Network_Review_Added:
                                iActivityUserProfile = new Intent(context, ActivityReviewPage.class);
                                iActivityUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityUserProfile.putExtra("Current_Network_Id", objectId);
                                iActivityUserProfile.putExtra("is_joined_group", true);
                                opener.startActivity(iActivityUserProfile);
                                break;
                            case NotificationType.NetworkAdmin_Broadcast_Post:
                                intentUserTabs = new Intent(context, ActivityUserTabs.class);
                                intentUserTabs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Tab position 4 is the same index updateUnreadNotifications
                                // compares against for the notification badge.
                                intentUserTabs.putExtra("New_Tab_Position_Info", TabState.Notifications);
                                opener.startActivity(intentUserTabs);
                                break;
                            case NotificationType.Became_Helper:
                                    iActivityUserProfile = new Intent(context, ActivityCreateGroupProfile.class);
                                    iActivityUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    iActivityUserProfile.putExtra("Current_Network_Id", objectId);
                                    opener.startActivity(iActivityUserProfile);
                                    break;
                            case NotificationType.Someone_Request_JoinGroup:
                                iActivityUserProfile = new Intent(context, ActivityPendingRequests.class);
                                iActivityUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                iActivityUserProfile.putExtra("Current_Network_Id", objectId);
                                ActivityPendingRequests.indicatorForOpeningFromPushBots = "1";
                                opener.startActivity(iActivityUserProfile);
                                break;
                            case NotificationType.Boost_Network:
                                Utilities.openBoostInfoPageOrGroupProfilePB(opener, toeController, layerClient, objectId);
                                break;
                            case NotificationType.Accept_Friend_Request:
                                Log.d("TAG", "case2");
                                Utilities.openChatOrUserProfileForPushbots(opener, toeController, layerClient, postOwner);
                                break;
                            case NotificationType.USER_MISSED_CALL:
                                Utilities.openChatOrUserProfileForPushbots(opener, toeController, layerClient, postOwner);
                                break;
                            default:
                                Log.d(TAG, "notification type is not handled");
                        }
                    }
                } else if(action.equalsIgnoreCase("com.pushbots.MSG_RECEIVE")){
                    Bundle PushdataOpen = intent.getExtras().getBundle("com.pushbots.MSG_RECEIVE");
                    Log.d(TAG,"User Received notification with Message: "+PushdataOpen.get("message"));

                    Iterator<String> mapIterator = PushdataOpen.keySet().iterator();

                    // The count request runs asynchronously. Its continuation runs on the UI
                    // thread because it changes ActivityUserTabs badge views, so the key loop
                    // below does not wait for it.
                    Task<UnreadNotificationCounts> counts= toeController.countUnreadNotifications(USER_NAME, ACCESS_TOKEN);
                    counts.onSuccess(new Continuation<UnreadNotificationCounts, Void>() {
                        @Override
                        public Void then(Task<UnreadNotificationCounts> task) throws Exception {
                            Log.d(TAG, "here in success");
                            // The session is checked again because it can change between the
                            // request and its result.
                            if (toeController.sessionState() == SessionState.LoggedIn) {
                                Log.d(TAG, "here in login");
                                int totalUnReadNotifications = updateUnreadNotifications(counts.getResult());
                                Log.d(TAG, "total unreadNotifications From Custom handler.User  logged in: " + String.valueOf(totalUnReadNotifications));
                                // Clears the launcher badge before setting the new total.
                                ShortcutBadger.with(context.getApplicationContext()).remove();
                                ShortcutBadger.with(context.getApplicationContext()).count(totalUnReadNotifications);
                                // save badge number to update UI
                                Utilities.saveBadgeNumber(totalUnReadNotifications);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

                    // by following the key names we expect to have in our payload
                    while (mapIterator.hasNext()) {
                        String key = mapIterator.next();
                        String value = String.valueOf(PushdataOpen.get(key));
                        Log.d(TAG, "Key: "+key+" .Value: "+value);

                        // Only the type_id key drives behaviour. Other keys are only logged, and
                        // object_id is read directly for badge tracking.
                        if(toeController.sessionState() == SessionState.LoggedIn){
                            Log.d(TAG," in log in session");
                            if (key.equals("type_id")){

                                // Types 10, 11 and 14 only refresh data and show no notification.
                                // Every other type rebuilds the visible notification from the
                                // intent stored under PB_ORIG_INTENT.
                                if(value.equals(String.valueOf(NotificationType.SomeOne_Deleted_You)) ||
                                        value.equals(String.valueOf(NotificationType.SomeOne_Blocked_You))){
                                    Log.d(TAG,"Someone deleted or blocked you.");
                                    participantProvider.refresh();
                                }else if(value.equals(String.valueOf(NotificationType.NetworkAdmin_Blocked_You))){
                                    Log.d(TAG,"Network Admin Blocked You.");
                                    toeController.getBus().post(new ToeEvent<>(EventType.RefreshGroups, null, null));
                                }else{
                                    if(value.equals(String.valueOf(NotificationType.Accept_Friend_Request))){
                                        Log.d(TAG,"Someone accepted your friend request");
                                        participantProvider.refresh();
                                    }
                                    else if(value.equals(String.valueOf(NotificationType.EARNED_BADGE))){
                                        Log.d(TAG,"earned badge 1");
                                        if(PushdataOpen.containsKey("object_id")){
                                            mixpanel.track(PushdataOpen.get("object_id")+" Badge");
                                            mixpanel.flush();
                                        }
                                    }
                                    Pushbots.sharedInstance().NotificationBuilder().generateNotification(context,(Intent)intent.getExtras().get(PB_ORIG_INTENT),null);
                                }

                                // These refreshes run whether or not a notification was shown
                                // above.
                                if (value.equals(String.valueOf(NotificationType.Give_Hug)) ||
                                        value.equals(String.valueOf(NotificationType.Add_Post_Comment)) ||
                                        value.equals(String.valueOf(NotificationType.Owner_Post_Comment))) {
                                    Log.d(TAG, "Got new Hug/Comment. Refresh Newsfeed.");
                                    toeController.getBus().post(new ToeEvent<>(EventType.RefreshNewsFeed, null, null));
                                }
                                if (value.equals(String.valueOf(NotificationType.NetworkAdmin_Accept_Join_Request))) {
                                    Log.d(TAG, "Join network accepted. Refresh Groups tab.");
                                    toeController.getBus().post(new ToeEvent<>(EventType.RefreshGroups, null, null));
                                }
                            }


                        }else{
                            if (key.equals("type_id")){
                                Log.d(TAG, "app is running in background ");

                                // The saved badge grows only when it is already positive: saved 3
                                // shows 4 and saves 4. Saved 0 shows 0 and saves nothing.
                                int numMessages = Utilities.getSavedBadgeNumber();
                                Log.d(TAG, "app icon badge=  " + numMessages);

                                if (numMessages > 0) {
                                    ShortcutBadger.with(context.getApplicationContext()).count(numMessages + 1);
                                    Utilities.saveBadgeNumber(numMessages + 1);
                                } else {
                                    ShortcutBadger.with(context.getApplicationContext()).count(0);
                                }

                                // Without a LoggedIn session these types are only logged, with no
                                // data refresh; other types still show the notification.
                                if(value.equals(String.valueOf(NotificationType.SomeOne_Deleted_You)) ||
                                        value.equals(String.valueOf(NotificationType.SomeOne_Blocked_You)) ||
                                        value.equals(String.valueOf(NotificationType.NetworkAdmin_Blocked_You))){
                                    Log.d(TAG,"Someone deleted or blocked you. Or NetworkAdmin Blocked You");
                                }
                                else{
                                    if(value.equals(String.valueOf(NotificationType.Accept_Friend_Request))){
                                        Log.d(TAG,"Someone accepted your friend request");
                                    }
                                    else if(value.equals(String.valueOf(NotificationType.EARNED_BADGE))){
                                        Log.d(TAG,"earned badge 2");
                                        if(PushdataOpen.containsKey("object_id")){
                                            mixpanel.track(PushdataOpen.get("object_id")+" Badge");
                                            mixpanel.flush();
                                        }
                                    }
                                    if(Pushbots.sharedInstance()!=null)
                                        Pushbots.sharedInstance().NotificationBuilder().generateNotification(context,(Intent)intent.getExtras().get(PB_ORIG_INTENT),null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the request, notification and chat tab badges from server counts and returns their sum
     * for the launcher badge. A count whose tab is on screen is zeroed and its types are marked
     * read. Example: requests 2 with tab 2 showing, messages 3 on another tab, conversations 1
     * gives 0 + 3 + 1 = 4.
     */
    public  int updateUnreadNotifications(UnreadNotificationCounts counts)
    {
        Log.d(TAG, "updateUnreadNotifications:"+counts.unreadFriendRequests+", "+counts.unreadConversations+", "+counts.unreadMessages);

        // The request badge shows only for a positive count while tab 2 is not current. Otherwise
        // the count is zeroed and type 1 is marked read, even when the count was already 0.
        if(counts.unreadFriendRequests > 0 && ActivityUserTabs.getCurrentFragmentPosition()!=TabState.Requests){
            ActivityUserTabs.requestBadge.setText(Utilities.convertToString(counts.unreadFriendRequests));
            ActivityUserTabs.requestBadge.show();
            Log.d(TAG, "Got new Request.Refresh Friend Requests tab.");
            toeController.getBus().post(new ToeEvent<>(EventType.RefreshFriendsRequests, null, null));
            FragmentTabRequest.refreshRequests = true;

        }else {
            ActivityUserTabs.requestBadge.setText("");
            ActivityUserTabs.requestBadge.hide();
            counts.unreadFriendRequests = 0;
            toeController.markSpecificNotificationTypeRead(USER_NAME,NotificationType.Add_Friend_Request, ACCESS_TOKEN);

            Log.d(TAG, "Got new Hug/Comment. Refresh Newsfeed.");
            toeController.getBus().post(new ToeEvent<>(EventType.RefreshFriendsRequests, null, null));

        }

        // Same rule for messages against tab 4. Both branches set the refresh flag and post the
        // refresh event.
        if (counts.unreadMessages > 0 && ActivityUserTabs.getCurrentFragmentPosition()!=TabState.Notifications) {
            FragmentTabNotification.refreshNotificationList = true;
            ActivityUserTabs.notificationBadge.setText(Utilities.convertToString(counts.unreadMessages));
            ActivityUserTabs.notificationBadge.show();
            Log.d(TAG, "Got new Notification.Refresh Friend Notification tab.");
            toeController.getBus().post(new ToeEvent<>(EventType.RefreshFNotifications, null, null));

        } else {

            FragmentTabNotification.refreshNotificationList = true;
            Log.d(TAG, "Got new Notification.Refresh Friend Notification tab.");
            toeController.getBus().post(new ToeEvent<>(EventType.RefreshFNotifications, null, null));

            ActivityUserTabs.notificationBadge.setText("");
            ActivityUserTabs.notificationBadge.hide();
            counts.unreadMessages = 0;

            // Produces "2,3,4,5,6,8,9,13,15,16,17,23,24,18,19,20,21,22". These are the type ids
            // routed in onReceive except 1, which is marked read on its own above. A new routed
            // type must be added here to be cleared.
            String notificationTypes = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                    NotificationType.Accept_Friend_Request,
                    NotificationType.Give_Hug,
                    NotificationType.Add_Post_Comment,
                    NotificationType.Owner_Post_Comment,
                    NotificationType.Super_User_Post,
                    NotificationType.Join_Small_Network,
                    NotificationType.Network_Private_Post,
                    NotificationType.NetworkAdmin_Accept_Join_Request,
                    NotificationType.Someone_Request_JoinGroup,
                    NotificationType.Became_Helper,
                    NotificationType.Earned_Helper_Badge,
                    NotificationType.EARNED_BADGE,
                    NotificationType.EARNED_AMBASSADOR_BADGE,
                    NotificationType.Network_Review_Added,
                    NotificationType.NetworkAdmin_Broadcast_Post,
                    NotificationType.Boost_Network,
                    NotificationType.USER_Review_Added,
                    NotificationType.USER_MISSED_CALL);
            toeController.markSpecificNotificationTypesRead(USER_NAME,notificationTypes, ACCESS_TOKEN);
        }

        // Conversations have no tab check, so they always count toward the total.
        if (counts.unreadConversations > 0) {
            ActivityUserTabs.chatBadge.setText(Utilities.convertToString(counts.unreadConversations));
            ActivityUserTabs.chatBadge.show();
        }else{
            ActivityUserTabs.chatBadge.setText("");
            ActivityUserTabs.chatBadge.hide();
        }


        return counts.unreadFriendRequests + counts.unreadMessages + counts.unreadConversations;
    }
}
