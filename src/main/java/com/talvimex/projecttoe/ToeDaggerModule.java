/*
 * Builds the app's shared services for Dagger 1 from one stored application context. The graph
 * creates an Otto Bus, a ServerApiProvider, a Layer client wired to the bus, a ToeController
 * receiving all of these, and a ToeParticipantProvider. All except the context are built at most
 * once per graph. Construction follows parameter order, so asking for the controller first builds
 * the bus, the cloud provider, and then the Layer client. complete = false lets some keys, such as
 * the concrete ToeController, stay unresolved here, and library = true keeps unused provisions
 * from being reported.
 */
package com.talvimex.projecttoe;

import android.content.Context;
import android.util.Log;

import com.layer.sdk.LayerClient;
import com.layer.sdk.services.LayerFcmInstanceIdService;
import com.layer.sdk.services.LayerFcmService;
import com.talvimex.projecttoe.activity.ActivityAddPost;
import com.talvimex.projecttoe.activity.ActivityAddReview;
import com.talvimex.projecttoe.activity.ActivityAddUserReview;
import com.talvimex.projecttoe.activity.ActivityAdminPanel;
import com.talvimex.projecttoe.activity.ActivityBillingDialog;
import com.talvimex.projecttoe.activity.ActivityBlockedUsers;
import com.talvimex.projecttoe.activity.ActivityBoostNetworkInfo;
import com.talvimex.projecttoe.activity.ActivityChangeEmail;
import com.talvimex.projecttoe.activity.ActivityChangeKeywords;
import com.talvimex.projecttoe.activity.ActivityChangePassword;
import com.talvimex.projecttoe.activity.ActivityCreateGroup;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityCreateProfile;
import com.talvimex.projecttoe.activity.ActivityDisplayListOfUsers;
import com.talvimex.projecttoe.activity.ActivityFeedBack;
import com.talvimex.projecttoe.activity.ActivityForgotPassword;
import com.talvimex.projecttoe.activity.ActivityFriendsUser;
import com.talvimex.projecttoe.activity.ActivityGroupAdmins;
import com.talvimex.projecttoe.activity.ActivityGroupWall;
import com.talvimex.projecttoe.activity.ActivityJoinGroup;
import com.talvimex.projecttoe.activity.ActivityJoinProjectToe1;
import com.talvimex.projecttoe.activity.ActivityJoinProjectToe2;
import com.talvimex.projecttoe.activity.ActivityJoinProjectToe3;
import com.talvimex.projecttoe.activity.ActivityLikesUsersDetails;
import com.talvimex.projecttoe.activity.ActivityLogin;
import com.talvimex.projecttoe.activity.ActivityManageUsers;
import com.talvimex.projecttoe.activity.ActivityNetworkUsersDetails;
import com.talvimex.projecttoe.activity.ActivityPendingRequests;
import com.talvimex.projecttoe.activity.ActivityPostDetails;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerFriends;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerPosts;
import com.talvimex.projecttoe.activity.ActivityProfileOwnerSupportGroups;
import com.talvimex.projecttoe.activity.ActivityReviewPage;
import com.talvimex.projecttoe.activity.ActivitySearchUsers;
import com.talvimex.projecttoe.activity.ActivitySettings;
import com.talvimex.projecttoe.activity.ActivityShowBadges;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.activity.ActivityTerms;
import com.talvimex.projecttoe.activity.ActivityTutorials;
import com.talvimex.projecttoe.activity.ActivityUpgradeUserPremium;
import com.talvimex.projecttoe.activity.ActivityUserReviewPage;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.activity.ActivityWebView;
import com.talvimex.projecttoe.activity.ActivityWebViewURL;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.adapter.ToeNotificationRecyclerViewAdapter;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.ToeController;
import com.talvimex.projecttoe.fragment.FragmentTabChat;
import com.talvimex.projecttoe.fragment.FragmentTabGroups;
import com.talvimex.projecttoe.fragment.FragmentTabNewsFeed;
import com.talvimex.projecttoe.fragment.FragmentTabNotification;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;
import com.talvimex.projecttoe.fragment.FragmentTutorialPage;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.messenger.ActivitySelectParticipants;
import com.talvimex.projecttoe.messenger.ActivityTwilioIncomingCall;
import com.talvimex.projecttoe.messenger.ActivityVideoCall;
import com.talvimex.projecttoe.messenger.LayerListener;
import com.talvimex.projecttoe.messenger.MessengerPushReceiver;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;
import com.talvimex.projecttoe.messenger.TwilioService;
import com.talvimex.projecttoe.server.ICloudProvider;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.toepushbots.ToeNotificationCustomHandler;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dependency injection module
 *
 */
@dagger.Module(injects = {
        ApplicationToe.class,
        ActivitySplash.class,
        ActivityLogin.class,
        ActivityForgotPassword.class,
        ActivityUserTabs.class,
        ActivityCreateProfile.class,
        ActivityAddPost.class,
        ActivityMessages.class,
        ActivitySelectParticipants.class,
        FragmentTabNewsFeed.class,
        FragmentTabGroups.class,
        FragmentTabChat.class,
        FragmentTabRequest.class,
        FragmentTabNotification.class,
        ToeNewsFeedRecyclerViewAdapter.class,
        ToeNotificationRecyclerViewAdapter.class,
        ActivityPostDetails.class,
        ActivitySettings.class,
        ActivityChangeEmail.class,
        ActivityChangePassword.class,
        ToeParticipantProvider.class,
        ActivityCreateGroup.class,
        ActivityViewFriendProfile.class,
        ActivityCreateGroupProfile.class,
        ActivityNetworkUsersDetails.class,
        ActivityJoinGroup.class,
        MessengerPushReceiver.class,
        ToeNotificationCustomHandler.class,
        ActivityLikesUsersDetails.class,
        ActivityDisplayListOfUsers.class,
        ActivityGroupWall.class,
        ActivityTerms.class,
        FragmentTutorialPage.class,
        ActivityTutorials.class,
        ActivityJoinProjectToe1.class,
        ActivityJoinProjectToe2.class,
        ActivityJoinProjectToe3.class,
        ActivityWebView.class,
        ActivityAdminPanel.class,
        ActivityPendingRequests.class,
        ActivityGroupAdmins.class,
        ActivityManageUsers.class,
        ActivityBlockedUsers.class,
        ActivityReviewPage.class,
        ActivityAddReview.class,
        ActivityChangeKeywords.class,
        ActivityFeedBack.class,
        ActivityBillingDialog.class,
        ActivityUpgradeUserPremium.class,
        ActivitySearchUsers.class,
        ActivityBoostNetworkInfo.class,
        ActivityAddUserReview.class,
        ActivityUserReviewPage.class,
        ActivityFriendsUser.class,
        ActivityVideoCall.class,
        TwilioService.class,
        ActivityTwilioIncomingCall.class,
        ActivityProfileOwnerSupportGroups.class,
        ActivityProfileOwnerPosts.class,
        ActivityProfileOwnerFriends.class,
        ActivityShowBadges.class,
        ActivityWebViewURL.class,
        LayerFcmService.class,
        LayerFcmInstanceIdService.class,
}, complete = false, library = true)
public class ToeDaggerModule {
    // Holds the application context rather than the context passed in, so an Activity handed to
    // the constructor is not kept alive by the graph.
    private Context applicationContext;

    public ToeDaggerModule(Context context) {
        // A null context fails here with a NullPointerException before any binding exists.
        applicationContext = context.getApplicationContext();
    }

    @Provides
    public Context provideContext() {
        // This provider is not @Singleton, yet every call returns the same stored field.
        return applicationContext;
    }

    @Provides
    @Singleton
    public Bus provideBus() {
        // ThreadEnforcer.ANY lets subscribers register and events be posted from any thread,
        // whereas Otto's default restricts them to the main thread.
        return new Bus(ThreadEnforcer.ANY);
    }

    // Dagger supplies all four arguments from their bindings. The bus, cloud provider and Layer
    // client are singletons, so the controller shares them with every other object built from this
    // graph.
    @Provides
    @Singleton
    public IToeController provideToeController(Context context, Bus bus, ICloudProvider serverApiProvider, LayerClient layerClient) {
        return new ToeController(context, bus, serverApiProvider, layerClient);
    }

    @Provides
    @Singleton
    public ICloudProvider provideServerApiAdapter() {
        // Built from the stored application context rather than an injected Context, so it does
        // not depend on the Context binding.
        return new ServerApiProvider(applicationContext);
    }

    @Provides
    @Singleton
    public LayerClient provideLayerClient(Bus bus) {
        LayerClient.Options options = new LayerClient.Options();
        // These debug log lines only write to the log and do not change the options.
        Log.d("Dagger GCM_SENDER_ID=", "YOUR_GCM_SENDER_ID");
        // Push delivery is set to use Firebase Cloud Messaging, and pushes are broadcast even
        // while the app is in the foreground.
        options.useFirebaseCloudMessaging(true);
        options.broadcastPushInForeground(true);
        Log.d("Dagger layer app id=", "layer:///apps/production/YOUR_LAYER_APP_ID");
        // The client is created from the application context, so it outlives any single Activity
        // that uses it.
        LayerClient cl = LayerClient.newInstance(applicationContext, "layer:///apps/production/YOUR_LAYER_APP_ID", options);

        // One LayerListener, given the shared bus, receives both connection and authentication
        // callbacks. Because this provider is a singleton, the listener is registered once per
        // graph.
        LayerListener listener = new LayerListener(bus);
        cl.registerConnectionListener(listener);
        cl.registerAuthenticationListener(listener);
        return cl;
    }


    /**
     * Provides a single ToeParticipantProvider.
     * @return ToeParticipantProvider
     */
    @Provides
    @Singleton
    public ToeParticipantProvider provideToeParticipantProvider(ToeController toeController, Context context) {
        // The concrete ToeController parameter is resolved under its own key, separate from the
        // IToeController that provideToeController returns.
        return new ToeParticipantProvider(toeController, context);
    }

}
