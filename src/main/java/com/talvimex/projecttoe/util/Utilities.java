package com.talvimex.projecttoe.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBoostNetworkInfo;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityCreateProfile;
import com.talvimex.projecttoe.activity.ActivityViewFriendProfile;
import com.talvimex.projecttoe.activity.ActivityWebViewURL;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ActivityMessages;
import com.talvimex.projecttoe.messenger.TwilioService;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UsersRelation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by screens, adapters, services and the server code. Saved settings live in
 * SharedPrefUtility's preferences and are reached through the application context that
 * ApplicationToe hands over at start, so the members without a Context argument work anywhere.
 */
public class Utilities {
    private static final String TAG = Utilities.class.getName();

    private static final String SAVED_USER_NAME = "saved_user_name";
    private static final String SAVED_USER_PASSWORD = "saved_user_password";
    private static final String SAVED_USER_ACCESS_TOKEN = "saved_user_access_token";
    private static final String BADGE_NUMBER = "badge_number";
    private static final String CHAT_BADGE_NUMBER = "chat_badge_number";
    private static final String DEVICE_SERIAL = "device_serial";
    /**
     * The update notice from set_user_alias: "updates" is its text (empty for none), "views" the
     * comma-separated screen aliases that show it, and "repeat" "1" to show it on every visit
     * instead of once.
     */
    private static final String ALIAS_UPDATES = "alias_updates";
    private static final String ALIAS_REPEAT = "alias_repeat";
    private static final String ALIAS_VIEWS = "alias_views";

    /**
     * Id of the incoming-call notification posted by TwilioService.
     */
    private static final int CALL_NOTIFICATION_ID = 51729;
    /**
     * ActivityTwilioIncomingCall accepts the permission result under this request code.
     */
    private static final int CAMERA_AND_MICROPHONE_REQUEST_CODE = 1;
    /**
     * Format of the server's timestamps, in GMT.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Context applicationContext;
    /**
     * One ringtone for the whole process: a service starts it and an activity stops it.
     */
    private static MediaPlayer ringPlayer;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String convertToString(int number) {
        return String.valueOf(number);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, the form in which passwords are sent and kept.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveUserCredentials(String userName, String passwordMD5, String accessToken) {
        SharedPrefUtility storage = SharedPrefUtility.getInstance();
        storage.saveSetting(applicationContext, SAVED_USER_NAME, userName);
        storage.saveSetting(applicationContext, SAVED_USER_PASSWORD, passwordMD5);
        storage.saveSetting(applicationContext, SAVED_USER_ACCESS_TOKEN, accessToken);
    }

    /**
     * Null when nobody has logged in on this device.
     */
    public static String getSavedUserName() {
        return SharedPrefUtility.getInstance().getSettingString(applicationContext, SAVED_USER_NAME);
    }

    public static String getSavedUserPassword() {
        return SharedPrefUtility.getInstance().getSettingString(applicationContext, SAVED_USER_PASSWORD);
    }

    public static String getSavedUserAccessToken() {
        return SharedPrefUtility.getInstance().getSettingString(applicationContext, SAVED_USER_ACCESS_TOKEN);
    }

    /**
     * Forgets what saveUserCredentials kept, so the next start shows the tutorial.
     */
    public static void clearUserCredentials() {
        SharedPrefUtility storage = SharedPrefUtility.getInstance();
        storage.removeSetting(applicationContext, SAVED_USER_NAME);
        storage.removeSetting(applicationContext, SAVED_USER_PASSWORD);
        storage.removeSetting(applicationContext, SAVED_USER_ACCESS_TOKEN);
    }

    /**
     * The device's ANDROID_ID; where the system has none, an id made once for this install.
     */
    public static String getSerialOfDevice(Context context) {
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (serial == null) {
            SharedPrefUtility storage = SharedPrefUtility.getInstance();
            serial = storage.getSettingString(context, DEVICE_SERIAL);
            if (serial == null) {
                serial = UUID.randomUUID().toString();
                storage.saveSetting(context, DEVICE_SERIAL, serial);
            }
        }
        return serial;
    }

    /**
     * Null if the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "version name", e);
            return null;
        }
    }

    /**
     * Offers the update notice saved by setAliasViews when this screen's alias is one of its
     * views. Yes opens the app's store page.
     */
    public static void checkForUpdates(final Activity activity, String screenAlias) {
        SharedPrefUtility storage = SharedPrefUtility.getInstance();
        String updates = storage.getSettingString(activity, ALIAS_UPDATES);
        String views = storage.getSettingString(activity, ALIAS_VIEWS);
        if (isNullOrEmpty(updates) || views == null || !Arrays.asList(views.split(",")).contains(screenAlias)) {
            return;
        }
        if (!"1".equals(storage.getSettingString(activity, ALIAS_REPEAT))) {
            storage.removeSetting(activity, ALIAS_UPDATES);
        }
        CustomAlertDialog.displayForceUpdateDialog(R.string.app_name, updates, activity).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                }
                return null;
            }
        });
    }

    /**
     * Keeps the alias settings that set_user_alias returned, for checkForUpdates.
     */
    public static void setAliasViews(ToeUser user) {
        SharedPrefUtility storage = SharedPrefUtility.getInstance();
        storage.saveSetting(applicationContext, ALIAS_UPDATES, user.getUpdates());
        storage.saveSetting(applicationContext, ALIAS_REPEAT, user.getRepeat());
        storage.saveSetting(applicationContext, ALIAS_VIEWS, user.getViews());
    }

    /**
     * Puts the count at the top right of the tab, a quarter of the tab's right edge inwards.
     */
    public static void customizeBadge(BadgeView badge, int tabRight) {
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeMargin(tabRight / 4, 0);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(badge.getContext(), R.color.dark_orange));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    /**
     * Number of the signed-in user's conversations holding unread messages; 0 before Layer has
     * authenticated.
     */
    public static int countOfConversationsWithUnReadMessages(LayerClient layerClient) {
        int count = 0;
        for (Conversation conversation : layerClient.getConversations()) {
            if (conversation.getTotalUnreadMessageCount() > 0) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasConversation(LayerClient layerClient) {
        return !layerClient.getConversations().isEmpty();
    }

    /**
     * The launcher badge count last shown.
     */
    public static void saveBadgeNumber(int number) {
        SharedPrefUtility.getInstance().saveSetting(applicationContext, BADGE_NUMBER, number);
    }

    public static int getSavedBadgeNumber() {
        return SharedPrefUtility.getInstance().getSettingInteger(applicationContext, BADGE_NUMBER, 0);
    }

    public static void saveChatBadgeNumber(String number) {
        SharedPrefUtility.getInstance().saveSetting(applicationContext, CHAT_BADGE_NUMBER, number);
    }

    /**
     * The network ids joined by commas, the form the server uses for a user's groups.
     */
    public static String getListOfSupportGroupsIds(List<Network> networks) {
        List<String> ids = new ArrayList<String>();
        if (networks != null) {
            for (Network network : networks) {
                ids.add(network.getNetworkId());
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Counts the user who just joined into the label the server sent, e.g. "1 Person" becomes
     * "2 People"; no label means nobody yet.
     */
    public static void handleNumNetworkUsers(Network network) {
        int numUsers = network.getNumUsers() == null ? 0 : Integer.parseInt(network.getNumUsers().split(" ")[0]);
        numUsers++;
        network.setNumUsers(numUsers + (numUsers == 1 ? " Person" : " People"));
    }

    /**
     * Shows the quick-add button for a member the user may send a friend request to: not the user
     * and with no relation, or a declined or deleted one. A tap sends the request, and the hosting
     * screen reports its result.
     */
    public static void handleQuickAddUserButton(final Context context, final IToeController toeController, final String userName,
                                                final String accessToken, final NetworkUser networkUser, final ImageButton quickAddButton) {
        int status = networkUser.getFriendshipStatus();
        boolean canAdd = !networkUser.getUserName().equals(userName)
                && (status == UsersRelation.NoRelationInt || status == UsersRelation.FriendRequestDeclinedInt
                || status == UsersRelation.FriendRequestDeletedInt);
        quickAddButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        quickAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toeController.isConnectedToInternet(context)) {
                    toeController.sendFriendRequest("00", userName, networkUser.getUserName(), accessToken);
                    networkUser.setFriendshipStatus(UsersRelation.PendingFriendRequestFromOwnerInt);
                    quickAddButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the chat with a friend, the user's own profile for the user, and the profile of
     * anyone else. The relation is asked from the server first.
     */
    public static void openChatOrUserProfile(Context context, IToeController toeController, LayerClient layerClient, String userName) {
        openChatOrProfile(context, toeController, layerClient, userName, null, 0);
    }

    /**
     * As openChatOrUserProfile, started for a result of OPEN_FRIEND_PROFILE_REQUEST_CODE on the
     * given activity.
     */
    public static void openChatOrUserProfileWithResult(Context context, IToeController toeController, LayerClient layerClient,
                                                       String userName, Activity activity) {
        openChatOrProfile(context, toeController, layerClient, userName, activity, 0);
    }

    /**
     * As openChatOrUserProfile from a push receiver: the screen starts in a new task.
     */
    public static void openChatOrUserProfileForPushbots(Context context, IToeController toeController, LayerClient layerClient, String userName) {
        openChatOrProfile(context, toeController, layerClient, userName, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static void openChatOrProfile(final Context context, IToeController toeController, final LayerClient layerClient,
                                          final String userName, final Activity forResult, final int flags) {
        final String myUserName = getSavedUserName();
        if (userName.equals(myUserName)) {
            startScreen(context, new Intent(context, ActivityCreateProfile.class), forResult, flags);
            return;
        }
        toeController.getFriendProfile(myUserName, userName, getSavedUserAccessToken()).continueWith(new Continuation<Profile, Void>() {
            @Override
            public Void then(Task<Profile> task) throws Exception {
                Profile profile = task.getResult();
                Intent intent;
                if (profile != null && UsersRelation.FriendRequestAccepted.equals(profile.getRelationStatusId())
                        && layerClient.isAuthenticated()) {
                    intent = new Intent(context, ActivityMessages.class);
                    intent.putExtra("conversation-mode", 0);
                    List<Conversation> conversations = layerClient.getConversationsWithParticipants(userName);
                    if (!conversations.isEmpty()) {
                        intent.putExtra("layer-conversation-id", conversations.get(0).getId());
                    } else {
                        intent.putExtra("participantsPicker-ids", new String[]{userName});
                        intent.putExtra("conversation.new", true);
                    }
                } else {
                    intent = new Intent(context, ActivityViewFriendProfile.class);
                    intent.putExtra(ActivityViewFriendProfile.FRIEND_USER_NAME, userName);
                }
                startScreen(context, intent, forResult, flags);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void startScreen(Context context, Intent intent, Activity forResult, int flags) {
        intent.addFlags(flags);
        if (forResult != null) {
            forResult.startActivityForResult(intent, ActivityViewFriendProfile.OPEN_FRIEND_PROFILE_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * For a group the user administers and has not boosted, opens the boost page; otherwise the
     * group's profile.
     */
    public static void openBoostInfoPageOrGroupProfile(Context context, IToeController toeController, LayerClient layerClient, String networkId) {
        openBoostInfoOrGroup(context, toeController, networkId, 0);
    }

    /**
     * As openBoostInfoPageOrGroupProfile from a push receiver: the screen starts in a new task.
     */
    public static void openBoostInfoPageOrGroupProfilePB(Context context, IToeController toeController, LayerClient layerClient, String networkId) {
        openBoostInfoOrGroup(context, toeController, networkId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static void openBoostInfoOrGroup(final Context context, IToeController toeController, final String networkId, final int flags) {
        toeController.getNetwork(getSavedUserName(), getSavedUserAccessToken(), networkId).continueWith(new Continuation<Network, Void>() {
            @Override
            public Void then(Task<Network> task) throws Exception {
                Network network = task.getResult();
                boolean offerBoost = network != null && network.getIsAdmin() && !network.isBoosted();
                Intent intent = new Intent(context, offerBoost ? ActivityBoostNetworkInfo.class : ActivityCreateGroupProfile.class);
                intent.putExtra("Current_Network_Id", networkId);
                intent.addFlags(flags);
                context.startActivity(intent);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void viewFriendProfile(Context context, String friendName) {
        Intent intent = new Intent(context, ActivityViewFriendProfile.class);
        intent.putExtra(ActivityViewFriendProfile.FRIEND_USER_NAME, friendName);
        context.startActivity(intent);
    }

    /**
     * Explains helper mode and tells the server that this user has seen it for the group.
     */
    public static void displayEducateWithHelperDialog(Network network, Activity activity, IToeController toeController) {
        CustomAlertDialog.displayNormalOKAlertDialog(R.string.helper_mode_title, R.string.helper_mode_info, activity);
        toeController.setEducatedWithHelper(getSavedUserName(), getSavedUserAccessToken(), network.getNetworkId());
    }

    /**
     * Asks the server for the ambassador badge; true when requested. Offline it completes with
     * false.
     */
    public static Task<Boolean> requestAmbassadorBadge(Context context, IToeController toeController) {
        if (!toeController.isConnectedToInternet(context)) {
            return Task.forResult(false);
        }
        return toeController.requestAmbassador(getSavedUserName(), getSavedUserAccessToken());
    }

    /**
     * Starts the video-call service when the server has calls enabled for the user.
     */
    public static void isTwilioEnabled(Context context, IToeController toeController) {
        final Context appContext = context.getApplicationContext();
        toeController.isTwilioEnabled(getSavedUserName(), getSavedUserAccessToken()).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (Boolean.TRUE.equals(task.getResult())) {
                    appContext.startService(new Intent(appContext, TwilioService.class));
                }
                return null;
            }
        });
    }

    public static boolean checkPermissionForCameraAndMicrophone(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionForCameraAndMicrophoneAlways(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                CAMERA_AND_MICROPHONE_REQUEST_CODE);
    }

    /**
     * Loops the default ringtone until stopCallRinging; a second start while ringing does nothing.
     */
    public static synchronized void startCallRinging(Context context) {
        if (ringPlayer == null) {
            ringPlayer = MediaPlayer.create(context.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringPlayer != null) {
                ringPlayer.setLooping(true);
                ringPlayer.start();
            }
        }
    }

    public static synchronized void stopCallRinging(Context context) {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    public static void cancelCallNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(CALL_NOTIFICATION_ID);
    }

    /**
     * Shows the friend's profile picture, or the default one when the friend has none.
     */
    public static void getFriendImageAndDisplay(IToeController toeController, String userName, String accessToken, String friendName,
                                                final ImageView imageView) {
        toeController.getUserImageName(userName, accessToken, friendName).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                String imageName = task.getResult();
                if (isNullOrEmpty(imageName) || imageName.equalsIgnoreCase(imageView.getContext().getString(R.string.default_profile_pic_name))) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_pic_bold, imageView);
                } else {
                    ImageLoader.getInstance().displayImage(String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", imageName), imageView);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Downloads the small version of a profile picture, blocking; null for the default picture or
     * when the download fails. Not for the main thread.
     */
    public static Bitmap getFriendBitmapImage(String profilePicName) {
        if (isNullOrEmpty(profilePicName) || profilePicName.equalsIgnoreCase(applicationContext.getString(R.string.default_profile_pic_name))) {
            return null;
        }
        return ImageLoader.getInstance().loadImageSync(String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "50x50_", profilePicName));
    }

    /**
     * Starts loading the image in the background and returns it at once if it is already in the
     * memory cache, else null.
     */
    public static Bitmap loadImageASync(String url, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(url, options, null);
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /**
     * Byte count of the image behind a file, content, assets or drawable URI, read the way the
     * upload reads it.
     */
    public static int getImageFileSize(Context context, String imageURI) throws IOException {
        InputStream stream = new BaseImageDownloader(context).getStream(imageURI, null);
        try {
            int size = 0;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                size += read;
            }
            return size;
        } finally {
            stream.close();
        }
    }

    /**
     * Lets the user choose an image; the caller's onActivityResult gets its Uri as data.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the icons of overflow menu items too.
     */
    public static void maximizeMenuIcons(Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    /**
     * Colours the filled stars with the app's orange.
     */
    public static void setRatingBarColor(RatingBar ratingBar, Context context) {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.findDrawableByLayerId(android.R.id.progress).setColorFilter(ContextCompat.getColor(context, R.color.dark_orange), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Transition of a screen moving forwards: the new one slides in from the right.
     */
    public static void setSlidingInOut(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Transition of a screen going back: the previous one slides in from the left.
     */
    public static void setSlidingEnterExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Sets the text with its web addresses made clickable. A tapped address opens in the app's own
     * web page.
     */
    public static void setTextWithURLs(TextView textView, String text, final Context context) {
        textView.setText(text);
        if (Linkify.addLinks(textView, Linkify.WEB_URLS)) {
            Spannable links = (Spannable) textView.getText();
            for (URLSpan link : links.getSpans(0, links.length(), URLSpan.class)) {
                links.setSpan(new URLSpan(link.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ActivityWebViewURL.class);
                        intent.putExtra("title", getURL());
                        intent.putExtra("webURL", getURL());
                        context.startActivity(intent);
                    }
                }, links.getSpanStart(link), links.getSpanEnd(link), links.getSpanFlags(link));
                links.removeSpan(link);
            }
        }
    }

    /**
     * Notification and comment times, relative to now, e.g. "5 minutes ago".
     */
    public static String getFormattedDateTime(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate
                : DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Post times, relative to now in the short form, e.g. "5 min. ago".
     */
    public static String getFormattedDateTimee(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate
                : DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Review dates, the day only, e.g. "Jan 5, 2017".
     */
    public static String getReviewFormattedDateTime(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Null when the text is missing or not in the server's format; callers then show it as it is.
     */
    private static Date parseServerDate(String serverDate) {
        if (isNullOrEmpty(serverDate)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String intentToString(Intent intent) {
        StringBuilder text = new StringBuilder("action=").append(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(", ").append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /**
     * Base64 SHA-1 of the app's signing certificates, as services keyed to the app ask for it.
     */
    public static String printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            List<String> hashes = new ArrayList<String>();
            // Null where the package manager reports no certificates, as on a test host.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    MessageDigest digest = MessageDigest.getInstance("SHA");
                    hashes.add(Base64.encodeToString(digest.digest(signature.toByteArray()), Base64.NO_WRAP));
                }
            }
            return TextUtils.join(",", hashes);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "key hash", e);
            return null;
        }
    }
}
