/*
 * Declares the app controller's contract: an Otto event Bus, startup with an Android Context,
 * session state, and operations for accounts, groups (networks), posts, friends, notifications,
 * alerts, reviews, subscriptions and calls. All methods other than the first six return a bolts
 * Task, so callers chain continuations on the result instead of blocking. A Task<Void> carries
 * only completion or failure. Most operations take a user name and an access token as separate
 * String arguments. Paging uses a limit with firstId/lastId or with offset/start.
 */
package com.talvimex.projecttoe.controller;

import android.content.Context;
import android.graphics.Bitmap;

import bolts.Task;

import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.TwilioToken;
import com.talvimex.projecttoe.model.UnreadNotificationCounts;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.model.UserReview;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.Map;

public interface IToeController {
    /**
     * Returns an Otto Bus, which delivers posted events to the subscribers registered on it.
     */
    Bus getBus();

    // Controller lifecycle management
    void startUP(Context context);

    // Session state management
    SessionState sessionState();

    /**
     * Returns a plain boolean, while sessionState returns the SessionState enum, LoggedOut or
     * LoggedIn.
     */
    boolean isLoggedIn();

    /**
     * Besides startUP, this is the only method here that takes an Android Context.
     */
    boolean isConnectedToInternet(Context context);

    void updateSessionState(SessionState sessionState);


    /**
     * Returns the signed-in ToeUser. The password parameter is named passwordMD5, unlike
     * changePassword and changeSettings. serialNo also appears in logout and updateUserDevices.
     */
    Task<ToeUser> login(String userName, String passwordMD5, String serialNo);

    /**
     * User name and token arrive as separate Strings in varying positions. All are Strings, so the
     * compiler cannot catch a swapped argument.
     */
    Task<Void> logout(String userName, String accessToken, String serialNo);

    /**
     * Returns a ToeUser, whereas editUser and changeEmail take a ToeUser and return only
     * completion.
     */
    Task<ToeUser> addNewUser(ToeUser user);

    /**
     * The old and new passwords come as two adjacent Strings after username, with accessToken
     * last.
     */
    Task<Void> changePassword(String username, String password, String newPassword, String accessToken);

    Task<Void> editUser(ToeUser user);

    Task<Void> changeEmail(ToeUser user);

    Task<Void> deleteNetwork(String username, String accessToken, String network_id);

    /**
     * Has the same parameter list as deleteNetwork: username, accessToken, network_id.
     */
    Task<Void> deleteNetworkByModerator(String username, String accessToken, String network_id);

    /**
     * adminUserName comes before userName, and accessToken is last, after postId.
     */
    Task<Void> deletePostByGroupAdmin(String adminUserName, String userName, String postId, String accessToken);

    /**
     * Takes the UserReview object first, unlike most methods, which start with a user name.
     */
    Task<Void> deleteUserReview(UserReview review, String username, String accessToken);

    Task<Void> resetPassword(String email);

    /**
     * Takes no separate user name, only the post, an imageChanged flag and accessToken.
     */
    Task<Void> addNewPost(ToePost post, boolean imageChanged, String accessToken);

    /**
     * Names its credentials adminId and token. upgradeNetwork uses userId and token, and both put
     * the network id last.
     */
    Task<Void> downgradeNetwork(String adminId, String token, String NetworkId);

    /**
     * getSupportNetworks and getAllNetworks share the signature (userName, accessToken) and both
     * return a List of Network.
     */
    Task<List<Network>> getSupportNetworks(String userName, String accessToken);

    Task<List<Network>> getAllNetworks(String userName, String accessToken);

    Task<Network> getNetwork(String userName, String accessToken, String id);

    /**
     * Paging arguments differ in type. Some methods take them as Strings and others as ints.
     */
    Task<List<NetworkUser>> getBlockedNetworkUsersList(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, int offset);

    /**
     * limit is a String and start is an int.
     */
    Task<List<Network>> getRecommendedSupportNetworks(String userName, String accessToken, String limit, int start);

    /**
     * networkId comes first and the credentials come near the end. isPublic is a String, not a
     * boolean.
     */
    Task<List<ToePost>> loadPosts(String networkId, String limit, String lastId, String firstId, String username, String accessToken, String isPublic);

    /**
     * Returns a String name. getNetworkImageByName takes a String image_name and returns a Bitmap.
     */
    Task<String> getNetworkImageName(String userName, String accessToken, String network_id);

    Task<String> getUserImageName(String userName, String accessToken, String friend_user_name);

    /**
     * Returns the image itself as an Android Bitmap, keyed by username_added_by after the
     * credentials.
     */
    Task<Bitmap> getProfileImage(String userName, String accessToken, String username_added_by);

    Task<Bitmap> getNetworkImageByName(String userName, String accessToken, String image_name);

    Task<Profile> getFriendProfile(String userName, String friendUserName, String accessToken);

    Task<Profile> getProfile(String userName, String accessToken);

    /**
     * profileUsername comes before username here, while getUserProfileStatistics puts userName
     * first and profileOwnerUsername second.
     */
    Task<ToeBadges> getProfileBadges(String profileUsername, String username, String accessToken);

    Task<UserProfileStatistics> getUserProfileStatistics(String userName, String profileOwnerUsername, String accessToken);

    /**
     * The paging arguments come first and profileOwnerUsername comes last.
     */
    Task<List<ToePost>> getProfileOwnerPosts(String limit, String lastId, String firstId, String username, String accessToken, String profileOwnerUsername);

    /**
     * reqId comes before userName. acceptFriendRequest and denyFriendRequest take no reqId.
     */
    Task<Void> sendFriendRequest(String reqId, String userName, String friendUserName, String accessToken);

    Task<Void> acceptFriendRequest(String userName, String friendUserName, String accessToken);

    Task<Void> denyFriendRequest(String userName, String friendUserName, String accessToken);

    Task<Void> deleteFriend(String userName, String friendUserName, String accessToken);

    /**
     * Returns the answer as a String, not a Boolean. IsNetworkHelperMode does the same, and
     * setNetworkPrivate takes is_private as a String.
     */
    Task<String> IsNetworkPrivate(String userName, String accessToken, String network_id, String admin_username);

    Task<String> IsNetworkHelperMode(String userName, String accessToken, String network_id, String admin_username);

    Task<Void> setNetworkPrivate(String userName, String accessToken, String network_id, String admin_username, String is_private);

    /**
     * Takes no network. blockUser, further down, takes networkId first and an adminUserName.
     */
    Task<Void> blockFriend(String userName, String friendUserName, String accessToken);

    Task<Void> banUserByModerator(String userName, String friendUserName, String accessToken);

    /**
     * Takes the same arguments as banUserByModerator: userName, friendUserName, accessToken.
     */
    Task<Void> voteForBanUser(String userName, String friendUserName, String accessToken);

    Task<Void> joinNetwork(String username, String accessToken, String networkId);

    /**
     * Takes the ids as one String rather than a list, unlike joinNetwork's single networkId.
     */
    Task<Void> joinNetworks(String username, String accessToken, String listOfIds);

    Task<Void> leaveNetwork(String username, String accessToken, String network_id);

    /**
     * limit is a String and offset is an int.
     */
    Task<List<Network>> getSearchedNetworks(String userName, String accessToken, String group, String limit, int offset);

    /**
     * Takes limit and start as ints, unlike the String paging of getPendingUsers.
     */
    Task<List<NetworkUser>> getSearchedUsers(String userName, String accessToken, String searchedUserName, int limit, int start);

    /**
     * Takes firstId before lastId, while loadPosts takes lastId first.
     */
    Task<List<ToeNotification>> loadNotifications(String username, String limit, String firstId, String lastId, String accessToken);

    /**
     * Returns the counts in an UnreadNotificationCounts object rather than as a number.
     */
    Task<UnreadNotificationCounts> countUnreadNotifications(String username, String accessToken);

    /**
     * The plural form takes a String of type ids. markSpecificNotificationTypeRead below takes an
     * int typeId.
     */
    Task<Void> markSpecificNotificationTypesRead(String userName, String typeIds, String accessToken);

    /**
     * price is a String here, while addPremiumSubscription and boostNetwork take amount as a
     * float.
     */
    Task<Void> setPremiumSubscription(String userId, String userToken, String price, boolean isPromo);

    /**
     * nonce sits between username and accessToken.
     */
    Task<String> getIdentityToken(String username, String nonce, String accessToken);

    Task<Void> updateUserTags(String userName, String accessToken);

    /**
     * Takes nine Strings in a row, so the compiler cannot catch a swapped pair. accessToken is
     * last.
     */
    Task<Void> updateUserData(String username, String alias, String appVersion, String deviceUUID, String osType, String osVersion, String deviceName, String pushbotsToken, String accessToken);

    /**
     * serialNo is the third argument, after accessToken.
     */
    Task<Void> updateUserDevices(String userName, String accessToken, String serialNo, String os_type, String os_version);

    /**
     * isReceiveUpdate is a String, not a boolean.
     */
    Task<Void> changeSettings(String username, String password, String isReceiveUpdate, String accessToken);

    Task<Void> markSpecificNotificationTypeRead(String userName, int typeId, String accessToken);

    /**
     * notification_id is a String, whereas markSpecificNotificationTypeRead takes an int typeId.
     */
    Task<Void> markSpecificNotificationOpened(String userName, String notification_id, String accessToken);

    /**
     * Takes the image location as a String imageUri and returns a String result.
     */
    Task<String> uploadImageToNewPost(String imageUri, String username, String accessToken);

    Task<Void> addCommentToPost(String userName, String postId, String comment, String accessToken);

    Task<Void> flagPost(String userName, String postId, String accessToken);

    Task<ToePost> viewPost(String userName, String postId, String accessToken);

    /**
     * reportPost and unFlagProfileOrPost take the same six Strings in the same order: userName,
     * postId, accessToken, imgName, postOwnerUser, type.
     */
    Task<Void> reportPost(String userName, String postId, String accessToken, String imgName, String postOwnerUser, String type);

    /**
     * Order is networkId first, then the target userName, then adminUserName. unblockUser,
     * addAdmin and removeAdmin use the same order.
     */
    Task<Void> blockUser(String networkId, String userName, String adminUserName, String accessToken);

    Task<Void> unblockUser(String networkId, String userName, String adminUserName, String accessToken);

    Task<Void> unLikePost(String userName, String postId, String accessToken);

    /**
     * Returns a Boolean, whereas likePost and unLikePost return only completion.
     */
    Task<Boolean> isLikedPost(String userName, String postId, String accessToken);

    Task<Void> likePost(String userName, String postId, String accessToken);

    /**
     * Returns the whole comment list and takes no paging arguments.
     */
    Task<List<ToePostComment>> getPostComments(String userName, String postId, String accessToken);

    /**
     * The boolean comes second, between network_id and userName.
     */
    Task<Void> setIsHelperMode(String network_id, boolean isHelper, String userName, String accessToken);

    Task<List<ToeUser>> getUserFriendRequests(String username, String accessToken);

    /**
     * limit is a String and start is an int.
     */
    Task<List<ToeUser>> getUserSuggestionFriend(String username, String accessToken, String limit, int start);

    Task<List<Network>> getProfileOwnerSupportNetworks(String userName, String profileOwnerUserName, String accessToken);

    Task<List<NetworkUser>> getLikesUsersList(String userName, String accessToken, String post_id);

    /**
     * Takes only the user's credentials. getAllGroupAlerts adds a networkId, and both return an
     * Alerts object.
     */
    Task<Alerts> getAllAlerts(String userName, String accessToken);

    Task<Alerts> getAllGroupAlerts(String username, String networkId, String accessToken);

    Task<String> getUserAlert(String userName, String accessToken, String alertType, String network_id);

    /**
     * alertValue is a boolean here but a String in setUserAlert, and getUserAlert returns it as a
     * String.
     */
    Task<Void> setAllAlerts(String userName, String accessToken, String alertType, boolean alertValue);

    Task<Void> setUserAlert(String userName, String accessToken, String alertType, String network_id, String alertValue);

    Task<Boolean> isPostDeleted(String userName, String postId, String accessToken);

    /**
     * Returns friends in a Map keyed by String. The paging arguments come before username.
     */
    Task<Map<String, ToeUser>> getUserFriendsList(String limit, String start, String username, String accessToken);

    /**
     * Uses int paging, unlike getUserFriendsList with its String paging.
     */
    Task<Map<String, ToeUser>> getUserFriendsSearch(String userName, String accessToken, String searchedUserName, int limit, int start);

    /**
     * The trailing isIncludeBlocked flag follows the int limit and start.
     */
    Task<List<NetworkUser>> getSearchedNetworksUsers(String userName, String accessToken, String networkId, String networkUser, int limit, int start, boolean isIncludeBlocked);

    /**
     * friendUsername comes before username.
     */
    Task<List<UserReview>> loadUserReviews(String friendUsername, String username, String accessToken);

    /**
     * Both limit and offset are Strings.
     */
    Task<List<NetworkUser>> getPendingUsers(String userName, String accessToken, String network_id, String limit, String offset);

    /**
     * Takes both userName and adminUserName, with pending_User_name last. denyPendingRequest has
     * the same list.
     */
    Task<Void> acceptPendingRequest(String userName, String accessToken, String adminUserName, String network_id, String pending_User_name);

    Task<Void> denyPendingRequest(String userName, String accessToken, String adminUserName, String network_id, String pending_User_name);

    /**
     * editGroupProfile and createNetwork take the same uploadImage flag, placed right after the
     * Network.
     */
    Task<Void> editProfile(Profile profile, boolean uploadImage, String accessToken);

    Task<Void> editGroupProfile(Network network, boolean uploadImage, String userName, String accessToken);

    /**
     * Returns a String result, whereas editGroupProfile returns only completion.
     */
    Task<String> createNetwork(Network network, boolean uploadImage, String username, String accessToken);

    Task<List<GroupReview>> loadReviews(String networkId, String username, String accessToken);

    Task<Void> addNewReview(GroupReview review, String accessToken);

    Task<Void> addNewUserReview(UserReview review, String accessToken);

    Task<Void> setEducatedWithHelper(String username, String accessToken, String networkId);

    Task<Void> upgradeNetwork(String userId, String token, String networkId);

    Task<Void> sendTwilioMissedCall(String userName, String friendUserName, String accessToken);

    Task<List<NetworkUser>> getNetworkUsersList(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, int offset);

    /**
     * Same arguments as getNetworkUsersList, minus the limit.
     */
    Task<List<NetworkUser>> getNetworkUsersListFirstScreen(String userName, String accessToken, String network_id, String firstId, String lastId, int offset);

    /**
     * getAdmins is a String placed between lastId and offset.
     */
    Task<List<NetworkUser>> getNonAdminsUsersList(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, String getAdmins, int offset);

    /**
     * limit is a String and start is an int, and both come before username.
     */
    Task<List<NetworkUser>> getProfileOwnerFriends(String limit, int start, String username, String accessToken, String profileOwnerUsername);

    Task<String> GetPendingRequestsNumber(String userName, String accessToken, String network_id);

    /**
     * The two overloads differ in order and count. This one takes amount before status and adds a
     * purchaseDate. The next takes status before amount. For example, (id, token, order, "ok",
     * 9.99f) resolves to the five-argument overload.
     */
    Task<Void> addPremiumSubscription(String userId, String userToken, String orderId, float amount, String status, String purchaseDate);

    Task<Void> addPremiumSubscription(String userId, String userToken, String orderId, String status, float amount);

    Task<Boolean> isTwilioEnabled(String userName, String accessToken);

    Task<Boolean> requestAmbassador(String userName, String accessToken);

    Task<TwilioToken> getTwilioAccessToken(String userName, String accessToken);

    /**
     * amount is a float, followed by nonce, type, networkId and networkName as Strings.
     */
    Task<Void> boostNetwork(String userId, String userToken, float amount, String nonce, String type, String networkId, String networkName);

    Task<Void> removePremiumSubscription(String userId, String userToken);

    Task<Void> updatePushBotsUserDevices(String username, String accessToken, String deviceName, String osType, String pushBotsToken);

    /**
     * imgName comes between profileUsername and accessToken. flagProfile uses the same order.
     */
    Task<Void> unFlagProfile(String userName, String profileUsername, String imgName, String accessToken);

    Task<Void> unFlagPost(String userName, String postId, String accessToken);

    Task<Void> unFlagProfileOrPost(String userName, String postId, String accessToken, String imgName, String postOwnerUser, String type);

    Task<Void> flagProfile(String userName, String profileUsername, String imgName, String accessToken);

    Task<Void> removeRecommendedFriend(String userName, String friendUserName, String accessToken);

    /**
     * Takes a ToeUser as well as the alias String, placed after accessToken.
     */
    Task<Void> setUserAlias(String userName, String accessToken, String aliasName, ToeUser toeUser);

    Task<Void> deleteNotification(String userName, String notificationId, String accessToken);

    Task<Void> deletePost(String userName, String postId, String accessToken);

    /**
     * postOwnerName comes first, before userName, and accessToken is last.
     */
    Task<Void> deleteCommentToPost(String postOwnerName, String userName, String postId, String commentId, String accessToken);

    Task<Void> addAdmin(String networkId, String userName, String adminUserName, String accessToken);

    Task<Void> removeAdmin(String networkId, String userName, String adminUserName, String accessToken);

}
