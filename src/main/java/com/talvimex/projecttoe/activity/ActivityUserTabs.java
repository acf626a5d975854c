package com.talvimex.projecttoe.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.ToePagerAdapter;
import com.talvimex.projecttoe.controller.NotificationType;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.fragment.FragmentTabNewsFeed;
import com.talvimex.projecttoe.fragment.FragmentTabNotification;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;
import com.talvimex.projecttoe.model.MyAppRater;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UnreadNotificationCounts;
import com.talvimex.projecttoe.util.ToeCustomViewPager;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserTabs extends ActivityBase {

    public static final String NEW_TAB_POSITION_INFO = "New_Tab_Position_Info";
    public static final String DISPLAY_HELP = "display_help";
    public static final String NOTIFICATION_COUNTS = "Notification_Counts";
    private static final String TAG = ActivityUserTabs.class.getName();
    public static BadgeView notificationBadge;
    public static BadgeView requestBadge;
    public static BadgeView chatBadge;
    static ActivityUserTabs activityUserTabs;
    private static int newTabPosition;
    private static int currentTabPosition;
    private IInAppBillingService mService;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ToeCustomViewPager viewPager;
    private ToeUser currentUser;
    private ToePagerAdapter adapter;
    private MixpanelAPI mixpanel;

    public ActivityUserTabs() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tabs);
        ButterKnife.bind(this);

        Log.d(TAG, "onCreate ..");

        newTabPosition = getNewTabPosition();
        currentTabPosition = newTabPosition;
        activityUserTabs = this;
        setTabs();

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        Log.d(TAG, " viewPager.setCurrentItem");

        notificationBadge = new BadgeView(this, tabLayout.getTabAt(TabState.Notifications).getCustomView());
        Utilities.customizeBadge(notificationBadge, tabLayout.getTabAt(TabState.Notifications).getCustomView().getRight());

        chatBadge = new BadgeView(this, tabLayout.getTabAt(TabState.Chats).getCustomView());
        Utilities.customizeBadge(chatBadge, tabLayout.getTabAt(TabState.Chats).getCustomView().getRight());

        requestBadge = new BadgeView(this, tabLayout.getTabAt(TabState.Requests).getCustomView());
        Utilities.customizeBadge(requestBadge, tabLayout.getTabAt(TabState.Requests).getCustomView().getRight());

        countAndUpdateUnreadNotifications();

        Log.d(TAG, "ActivityUserTabs unread_notifications_count");

        String versionName = Utilities.getVersionName(this);
        MyAppRater appRater = new MyAppRater(this);
        appRater.setVersionName(versionName);
        appRater.setDaysBeforePrompt(0);
        appRater.setLaunchesBeforePrompt(3);
        appRater.show();

        Intent nextIntent = getIntent().getParcelableExtra("nextIntent");

        if (nextIntent != null) {
            ComponentName nextComponent = nextIntent.resolveActivity(getPackageManager());
            if (nextComponent != null && getPackageName().equals(nextComponent.getPackageName())) {
                nextIntent.setComponent(nextComponent);
                nextIntent.setFlags(nextIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                Log.d(TAG, "launching next activity: " + nextComponent.getClassName());
                startActivity(nextIntent);
            }
        }

        // init Mixpanel analytics
        mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");
        viewPager.setCurrentItem(newTabPosition, true);

        // the store's answer runs checkUserSubscription
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, mServiceConn, BIND_AUTO_CREATE);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        newTabPosition = getNewTabPosition();
        Log.d(TAG, "onNewIntent intent received");
        updateUnreadNotifications(intent);
        Log.d(TAG, "onNewIntent intent countAndUpdateUnreadNotifications");
        viewPager.setCurrentItem(newTabPosition, true);
    }

    public static int getCurrentFragmentPosition() {
        return currentTabPosition;
    }

    private int getNewTabPosition() {
        return getIntent().getIntExtra(ActivityUserTabs.NEW_TAB_POSITION_INFO, TabState.NewsFeed);
    }

    public void updateCurrentUserSupportGroups(List<Network> supportGroups) {
        if (ToeGlobalState.getInstance().getLoggedInUser(this) != null) {
            ToeGlobalState.getInstance().getLoggedInUser(this).setSupportGroupsIds(Utilities.getListOfSupportGroupsIds(supportGroups));
        }
    }

    public static void updateCurrentUserAndRefreshNewsFeed(ToeUser cUser) {

        Log.d(TAG, "updateCurrentUserForNewsFeed");
        ToeGlobalState.getInstance().setLoggedInUser(cUser);
        FragmentTabNewsFeed.updateAdapterAfterChangeProfPic();
    }

    public void refreshTab(int position) {
        if (adapter != null) {
            adapter.refresh(position);
        }
    }

    /**
     * set tabs & adapter
     */
    private void setTabs() {

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_status_newsFeed)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_groups)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_requests)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_chats)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_notifications)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        getSupportActionBar().setTitle(getResources().getString(R.string.tab_status_newsFeed));

        //Defining fragments maximum limit as 4
        viewPager.setOffscreenPageLimit(4);

        adapter = new ToePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(TabState.NewsFeed, true);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getSupportActionBar().setTitle(tab.getText());
                viewPager.setCurrentItem(tab.getPosition());
                currentTabPosition = tab.getPosition();
                adapter.makeTabSelected(tab.getPosition(), tab.getCustomView());
                invalidateOptionsMenu();
                int notificationBadgeCurrentValue = Integer.valueOf((notificationBadge != null ? "0" + notificationBadge.getText() : "0"));
                int chatBadgeCurrentValue = Integer.valueOf((chatBadge != null ? "0" + chatBadge.getText() : "0"));
                int requestBadgeCurrentValue = Integer.valueOf((requestBadge != null ? "0" + requestBadge.getText() : "0"));
                ToeUser loggedIn = ToeGlobalState.getInstance().getLoggedInUser(getApplicationContext());

                if (loggedIn != null && tab.getPosition() == TabState.Notifications && notificationBadgeCurrentValue > 0) {
                    String notification_type_list = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                            NotificationType.Accept_Friend_Request, NotificationType.Give_Hug, NotificationType.Add_Post_Comment, NotificationType.Owner_Post_Comment,
                            NotificationType.Super_User_Post, NotificationType.Join_Small_Network, NotificationType.Network_Private_Post, NotificationType.NetworkAdmin_Accept_Join_Request,
                            NotificationType.Someone_Request_JoinGroup, NotificationType.Became_Helper, NotificationType.EARNED_BADGE, NotificationType.Earned_Helper_Badge,
                            NotificationType.Network_Review_Added, NotificationType.NetworkAdmin_Broadcast_Post, NotificationType.Boost_Network, NotificationType.USER_Review_Added,
                            NotificationType.USER_MISSED_CALL, NotificationType.EARNED_AMBASSADOR_BADGE
                    );
                    toeController.markSpecificNotificationTypesRead(loggedIn.getUserName(), notification_type_list, loggedIn.getAccessToken());
                }

                if (tab.getPosition() == TabState.Chats && chatBadgeCurrentValue > 0) {
                    int unReadConversations = Utilities.countOfConversationsWithUnReadMessages(layerClient);
                    if (unReadConversations > 0) {
                        if (chatBadge != null) {
                            chatBadge.setText(String.valueOf(unReadConversations));
                            chatBadge.show();
                        }
                    } else {
                        if (chatBadge != null)
                            chatBadge.hide();
                    }
                }

                if (loggedIn != null && tab.getPosition() == TabState.Requests && requestBadgeCurrentValue > 0) {
                    markSpecificNotificationTypeRead(loggedIn.getUserName(), NotificationType.Add_Friend_Request, loggedIn.getAccessToken());
                }

                ApplicationToe application = (ApplicationToe) getApplication();

                if (application != null) {
                    Tracker mTracker = application.getDefaultTracker();

                    if (mTracker != null) {
                        mTracker.setScreenName(tab.getText().toString());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }

                    mixpanel.track(String.format(getResources().getString(R.string.mix_panel_tabs_msg), tab.getText().toString()));
                }

                Utilities.checkForUpdates(ActivityUserTabs.this, TabState.aliasString(ActivityUserTabs.this, tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                adapter.makeTabUnSelected(tab.getPosition(), tab.getCustomView());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });


        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            /**
             * setting custom view to tab
             */

            tab.setCustomView(adapter.getTabView(i));
        }

    }


    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setSwipingEnabled(false);
    }

    public void displayTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setSwipingEnabled(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_user_tabs, menu);

        Utilities.maximizeMenuIcons(menu);

        menu.findItem(R.id.action_profile).setVisible(true);

        if (tabLayout.getSelectedTabPosition() == TabState.Chats) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_friends).setVisible(true);
        } else if (tabLayout.getSelectedTabPosition() == TabState.Requests) {
            menu.findItem(R.id.action_friends).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            menu.findItem(R.id.action_friends).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_profile) {
            Intent intent = new Intent(this, ActivityCreateProfile.class);
            startActivity(intent);
        } else if (id == R.id.action_friends) {
            Intent intent = new Intent(this, ActivityFriendsUser.class);
            startActivity(intent);
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(this, ActivitySearchUsers.class);
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * clear all static activity attributes
     */

    public static void clearSessionObjects() {
        newTabPosition = TabState.NewsFeed;
        currentTabPosition = TabState.NewsFeed;
        notificationBadge = null;
        chatBadge = null;
        requestBadge = null;
    }

    public void countAndUpdateUnreadNotifications() {

        Log.d(TAG, "countAndUpdateUnreadNotifications");

        ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);

        if (user != null && toeController.isConnectedToInternet(this)) {
            Task<UnreadNotificationCounts> counts = toeController.countUnreadNotifications(user.getUserName(), user.getAccessToken());
            counts.onSuccess(new Continuation<UnreadNotificationCounts, Void>() {
                @Override
                public Void then(Task<UnreadNotificationCounts> task) throws Exception {
                    updateUnreadNotifications(counts.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void updateUnreadNotifications(UnreadNotificationCounts counts) {

        Log.d(TAG, "updateUnreadNotifications:" + counts.unreadFriendRequests + ", " + counts.unreadConversations + ", " + counts.unreadMessages);

        if (counts.unreadFriendRequests > 0) {
            requestBadge.setText(Utilities.convertToString(counts.unreadFriendRequests));
            requestBadge.show();
        } else {
            requestBadge.setText("");
            requestBadge.hide();
        }

        if (counts.unreadMessages > 0) {
            notificationBadge.setText(Utilities.convertToString(counts.unreadMessages));
            notificationBadge.show();
        } else {
            notificationBadge.setText("");
            notificationBadge.hide();
        }

        if (counts.unreadConversations > 0) {
            chatBadge.setText(Utilities.convertToString(counts.unreadConversations));
            chatBadge.show();
        } else {
            chatBadge.setText("");
            chatBadge.hide();
        }

        int totalUnread = counts.unreadFriendRequests + counts.unreadMessages + counts.unreadConversations;

        Log.d(TAG, "totalUnread: " + totalUnread);

        // display app icon badge count
        ShortcutBadger.with(getApplicationContext()).remove(); // clear count first
        ShortcutBadger.with(getApplicationContext()).count(totalUnread);

        // save the badge number
        Utilities.saveBadgeNumber(totalUnread);
    }

    public void updateUnreadNotifications(Intent intent) {
        Log.d(TAG, "updateUnreadNotifications");
        UnreadNotificationCounts counts = (UnreadNotificationCounts) intent.getSerializableExtra(NOTIFICATION_COUNTS);
        if (counts != null) {
            updateUnreadNotifications(counts);
        } else {
            countAndUpdateUnreadNotifications();
        }

    }

    /**
     * sync notification_is_read
     */

    private void markSpecificNotificationTypeRead(String userName, int typeId, String accessToken) {
        toeController.markSpecificNotificationTypeRead(userName, typeId, accessToken);
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (busEvent.getType()) {

                    case markSpecificNotificationTypeReadOk:
                        Log.d(TAG, "markSpecificNotificationTypeReadOk ");
                        countAndUpdateUnreadNotifications();
                        Log.d(TAG, "markSpecificNotificationTypeReadOk unread_notifications_count");
                        break;
                    case RefreshNewsFeed:
                        Log.d(TAG, "onEvent RefreshNewsFeed ");
                        refreshTab(TabState.NewsFeed);
                        break;
                    case RefreshGroups:
                        Log.d(TAG, "onEvent RefreshGroups ");
                        refreshTab(TabState.Groups);
                        break;
                    case RefreshFriendsRequests:
                        Log.d(TAG, "onEvent RefreshFriendsRequests ");
                        FragmentTabRequest.refreshRequests = false;
                        refreshTab(TabState.Requests);
                        break;
                    case RefreshFNotifications:
                        Log.d(TAG, "onEvent RefreshFNotifications ");
                        FragmentTabNotification.refreshNotificationList = false;
                        refreshTab(TabState.Notifications);
                        break;
                    case UpdateUserDeviceOk:
                        Log.d(TAG, "onEvent UpdateUserDeviceOk ");
                        break;
                    case UpdateUserDeviceError:
                        Log.d(TAG, "onEvent UpdateUserDeviceError ");
                        break;
                    case RemovePremiumSubOk:
                        currentUser.setIsPremium(false);
                        Toast.makeText(ActivityUserTabs.this, R.string.remove_premium_subscription, Toast.LENGTH_LONG).show();
                        Log.d(TAG, "onEvent RemovePremiumSubOk ");
                        break;
                    case RemovePremiumSubError:
                        Log.d(TAG, "onEvent RemovePremiumSubError ");
                        break;
                }
            }
        });
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            android.util.Log.d("TEST", "mService ready to go!");
            checkUserSubscription();
        }
    };

    private void checkUserSubscription() {

        boolean isSubscribe = false;

        Toast.makeText(this, R.string.check_user_subscription, Toast.LENGTH_SHORT).show();

        try {

            // Query the user's subscriptions (billing API version 3)
            Bundle activeSubs = mService.getPurchases(
                    3,
                    getPackageName(),
                    "subs",
                    currentUser.getUserName()
            );

            int response = activeSubs.getInt("RESPONSE_CODE");
            if (response == 0) {

                // Get informations about an active subscription
                ArrayList<String> ownedSkus =
                        activeSubs.getStringArrayList(
                                "INAPP_PURCHASE_ITEM_LIST"
                        );
                ArrayList<String> purchaseDataList =
                        activeSubs.getStringArrayList(
                                "INAPP_PURCHASE_DATA_LIST"
                        );
                ArrayList<String> signatureList =
                        activeSubs.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken =
                        activeSubs.getString("INAPP_CONTINUATION_TOKEN");


                if (purchaseDataList.size() > 0) {

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            String username = jo.getString("developerPayload");

                            if (username.equalsIgnoreCase(currentUser.getUserName())) {
                                isSubscribe = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // a premium user whose subscription the store no longer holds loses premium
                if (!isSubscribe && currentUser.isPremium() && toeController.isConnectedToInternet(this)) {
                    toeController.removePremiumSubscription(currentUser.getUserName(), currentUser.getAccessToken());
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    public static ActivityUserTabs getInstance() {
        return activityUserTabs;
    }
}
