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

/**
 * Contract for the app controller. Every server call returns a bolts Task and completes
 * asynchronously. A Task<Void> yields a null result on success, so callers should check for a
 * fault rather than the result.
 */
public interface IToeController {
    /**
     * Returns the Otto event bus. Subscribers must register on it to receive posted events.
     */
    Bus getBus();

    // Controller lifecycle management
    void startUP(Context context);

    // Session state management
    SessionState sessionState();

    boolean isLoggedIn();

    boolean isConnectedToInternet(Context context);

    void updateSessionState(SessionState sessionState);


    Task<ToeUser> login(String email, String password, String deviceId);

    /**
     * User id and token arrive as separate Strings in varying order: logout takes the token first,
     * and isLikedPost takes postId first. All are Strings, so the compiler cannot catch a swapped
     * argument.
     */
    Task<Void> logout(String UserToken, String userId, String DeviceId);

    Task<ToeUser> addNewUser(ToeUser user);

    Task<Void> changePassword(String userToken, String userId, String oldPassword, String newPassword);

    Task<Void> editUser(ToeUser toeUser);

    Task<Void> changeEmail(ToeUser toeUser);

    Task<Void> deleteNetwork(String userToken, String userId, String groupId);

    Task<Void> deleteNetworkByModerator(String userToken, String userId, String groupId);

    Task<Void> deletePostByGroupAdmin(String userToken, String userId, String postId, String groupId);

    Task<Void> deleteUserReview(UserReview review, String moderatorId, String token);

    Task<Void> resetPassword(String email);

    Task<Void> addNewPost(ToePost toePost, boolean prefsNotification, String token);

    Task<Void> downgradeNetwork(String adminId, String token, String NetworkId);

    Task<List<Network>> getSupportNetworks(String userId, String token);

    Task<List<Network>> getAllNetworks(String userId, String token);

    Task<Network> getNetwork(String userId, String token, String networkId);

    /**
     * Paging arguments differ in type. Some methods take start and end as Strings and others as
     * ints. LOAD_LIMIT is an int here but a String in getProfileOwnerPosts.
     */
    Task<List<NetworkUser>> getBlockedNetworkUsersList(String userId, String token, String networkId, String searchKey, String filter, String pageIndex, int LOAD_LIMIT);

    Task<List<Network>> getRecommendedSupportNetworks(String userId, String token, String searchKeyTxt, int LOAD_LIMIT);

    Task<List<ToePost>> loadPosts(String deviceId, String userId, String token, String startAt, String endAt, String searchKeyTxt, String orderBy);

    Task<String> getNetworkImageName(String userId, String token, String networkId);

    Task<String> getUserImageName(String userId, String token, String otherUserId);

    Task<Bitmap> getProfileImage(String userId, String token, String imageName);

    Task<Bitmap> getNetworkImageByName(String userId, String token, String imageName);

    Task<Profile> getFriendProfile(String userId, String appToken, String friendsIDs);

    Task<Profile> getProfile(String userId, String token);

    Task<ToeBadges> getProfileBadges(String userId, String token, String idToSearch);

    Task<UserProfileStatistics> getUserProfileStatistics(String userId, String appToken, String profileId);

    Task<List<ToePost>> getProfileOwnerPosts(String userId, String token, String profileId, String orderBy, String startAt, String LOAD_LIMIT);

    Task<Void> sendFriendRequest(String userId, String token, String profileId, String message);

    Task<Void> acceptFriendRequest(String requestedUserId, String userId, String token);

    Task<Void> denyFriendRequest(String userId, String otherUserId, String token);

    Task<Void> deleteFriend(String userId, String otherUserId, String token);

    /**
     * The answer comes back as a String, not a Boolean, and IsNetworkHelperMode does the same.
     */
    Task<String> IsNetworkPrivate(String appToken, String userId, String groupId, String flagTxt);

    Task<String> IsNetworkHelperMode(String appToken, String userId, String groupId, String flagTxt);

    Task<Void> setNetworkPrivate(String appToken, String userId, String toId, String flagTxt, String path);

    Task<Void> blockFriend(String userToken, String blockedUserId, String moderatorId);

    Task<Void> banUserByModerator(String userToken, String moderatorId, String toId);

    Task<Void> voteForBanUser(String userToken, String userId, String toId);

    Task<Void> joinNetwork(String userToken, String userId, String toId);

    /**
     * Takes the ids as one String rather than a list, unlike joinNetwork's single toId.
     */
    Task<Void> joinNetworks(String userToken, String userId, String ids);

    Task<Void> leaveNetwork(String userToken, String userId, String toId);

    Task<List<Network>> getSearchedNetworks(String userToken, String userId, String userInput, String subject, int LOAD_LIMIT);

    /**
     * Takes start_at and end_at as ints, unlike the String paging of getPendingUsers.
     */
    Task<List<NetworkUser>> getSearchedUsers(String userToken, String userId, String userInput, int start_at, int end_at);

    /**
     * Takes orderBy before startAt and endAt, while loadPosts takes it after them.
     */
    Task<List<ToeNotification>> loadNotifications(String userId, String token, String orderBy, String startAt, String endAt);

    Task<UnreadNotificationCounts> countUnreadNotifications(String userId, String token);

    /**
     * The plural form takes a String of notification ids. markSpecificNotificationTypeRead below
     * takes an int type and puts the token first.
     */
    Task<Void> markSpecificNotificationTypesRead(String userToken, String userId, String notification_ids);

    Task<Void> setPremiumSubscription(String userId, String userToken, String price, boolean isPromo);

    Task<String> getIdentityToken(String nonce, String identityId, String devideID);

    /**
     * Takes no token, unlike updateUserData.
     */
    Task<Void> updateUserTags(String userId, String user_tags);

    Task<Void> updateUserData(String userId, String userToken, String key, String value, String provider, String locale, String country, String timezone, String language);

    Task<Void> updateUserDevices(String userID, String devideID, String token, String setEndpoint, String platform);

    Task<Void> changeSettings(String userId, String userToken, String value, String key);

    Task<Void> markSpecificNotificationTypeRead(String userToken, int type, String userId);

    Task<Void> markSpecificNotificationOpened(String userToken, String notification_id, String userId);

    Task<String> uploadImageToNewPost(String imageData, String userId, String token);

    Task<Void> addCommentToPost(String userId, String token, String postId, String comments);

    Task<Void> flagPost(String userId, String token, String flagTxt);

    Task<ToePost> viewPost(String userId, String token, String postId);

    Task<Void> reportPost(String userId, String token, String reportedUserId, String postId, String flagtype, String content);

    Task<Void> blockUser(String userId, String token, String toId, String returnId);

    Task<Void> unblockUser(String userId, String token, String toId, String returnId);

    Task<Void> unLikePost(String userId, String token, String postId);

    /**
     * Argument order is postId, token, userId, unlike likePost and unLikePost, which start with
     * userId.
     */
    Task<Boolean> isLikedPost(String postId, String token, String userId);

    Task<Void> likePost(String userId, String token, String postKey);

    Task<List<ToePostComment>> getPostComments(String userId, String token, String postId);

    /**
     * The boolean comes second, between the token and the user id.
     */
    Task<Void> setIsHelperMode(String apptoken, boolean seIsHelperMode, String userId, String toId);

    Task<List<ToeUser>> getUserFriendRequests(String userId, String token);

    Task<List<ToeUser>> getUserSuggestionFriend(String userId, String token, String query, int QUERY_LIMIT);

    Task<List<Network>> getProfileOwnerSupportNetworks(String userToken, String userId, String profileId);

    Task<List<NetworkUser>> getLikesUsersList(String userId, String token, String postId);

    Task<Alerts> getAllAlerts(String userId, String userToken);

    Task<Alerts> getAllGroupAlerts(String userId, String userToken, String GroupId);

    Task<String> getUserAlert(String userId, String userToken, String GroupId, String alerttype);

    Task<Void> setAllAlerts(String userId, String userToken, String alerttype, boolean isMute);

    Task<Void> setUserAlert(String userId, String userToken, String GroupId, String alerttype, String alerttxt);

    Task<Boolean> isPostDeleted(String userId, String userToken, String postId);

    /**
     * Results come back as a Map keyed by String rather than as a List.
     */
    Task<Map<String, ToeUser>> getUserFriendsList(String userId, String token, String start_at, String end_at);

    /**
     * Takes the token first and uses int paging, unlike getUserFriendsList with its String paging.
     */
    Task<Map<String, ToeUser>> getUserFriendsSearch(String userToken, String adminId, String userInput, int start_at, int end_at);

    Task<List<NetworkUser>> getSearchedNetworksUsers(String userId, String token, String groupId, String userInput, int start_at, int end_at, boolean flag);

    Task<List<UserReview>> loadUserReviews(String userId, String token, String toUserId);

    Task<List<NetworkUser>> getPendingUsers(String userId, String token, String toId, String start_at, String end_at);

    Task<Void> acceptPendingRequest(String userId, String token, String requestType, String toId, String pendingUserId);

    Task<Void> denyPendingRequest(String userId, String token, String requestType, String toId, String pendingUserId);

    Task<Void> editProfile(Profile profile, boolean b, String moderatorToken);

    Task<Void> editGroupProfile(Network network, boolean b, String networkId, String moderatorToken);

    /**
     * Unlike editGroupProfile, this returns a String result.
     */
    Task<String> createNetwork(Network network, boolean b, String networkId, String moderatorToken);

    Task<List<GroupReview>> loadReviews(String userId, String token, String toProfileId);

    /**
     * Takes no token argument. The review and the moderator id are all it receives.
     */
    Task<Void> addNewReview(GroupReview review, String moderatorId);

    Task<Void> addNewUserReview(UserReview review, String moderatorId);

    Task<Void> setEducatedWithHelper(String userId, String token, String toProfileId);

    Task<Void> upgradeNetwork(String userId, String token, String networkId);

    Task<Void> sendTwilioMissedCall(String userToken, String userId, String toProfileId);

    Task<List<NetworkUser>> getNetworkUsersList(String userId, String token, String roomId, String start_at, String end_at, String viewType, int adminStatus);

    Task<List<NetworkUser>> getNetworkUsersListFirstScreen(String userId, String token, String roomId, String start_at, String end_at, int LOAD_LIMIT);

    Task<List<NetworkUser>> getNonAdminsUsersList(String userId, String token, String roomId, String start_at, String end_at, String orderBy, String limitNb, int LOAD_LIMIT);

    Task<List<NetworkUser>> getProfileOwnerFriends(String userId, int LOAD_LIMIT, String userToken, String searchKeyTxt, String startKey);

    /**
     * The count comes back as a String.
     */
    Task<String> GetPendingRequestsNumber(String userId, String userToken, String networkId);

    /**
     * The two overloads differ in argument order. This one takes amount before status and adds a
     * purchase date, while the other takes status before amount. Which overload runs depends on
     * where the float sits.
     */
    Task<Void> addPremiumSubscription(String userId, String userToken, String orderId, float amount, String status, String purchaseDate);

    Task<Void> addPremiumSubscription(String userId, String userToken, String orderId, String status, float amount);

    Task<Boolean> isTwilioEnabled(String userId, String userToken);

    Task<Boolean> requestAmbassador(String userId, String userToken);

    Task<TwilioToken> getTwilioAccessToken(String userId, String userToken);

    Task<Void> boostNetwork(String userId, String userToken, float amount, String nonce, String type, String networkId, String networkName);

    Task<Void> removePremiumSubscription(String userId, String userToken);

    Task<Void> updatePushBotsUserDevices(String userId, String userToken, String id, String platform, String deviceId);

    Task<Void> unFlagProfile(String userId, String token, String toId, String content);

    Task<Void> unFlagPost(String userId, String token, String toId);

    Task<Void> unFlagProfileOrPost(String userId, String token, String reportedId, String toPostId, String flagtype, String content);

    Task<Void> flagProfile(String userId, String token, String toModeratorId, String content);

    Task<Void> removeRecommendedFriend(String userId, String token, String toProfileId);

    Task<Void> setUserAlias(String userId, String token, String attributeName, ToeUser user);

    Task<Void> deleteNotification(String userId, String token, String errorCode);

    Task<Void> deletePost(String userId, String userToken, String postId);

    Task<Void> deleteCommentToPost(String userId, String userToken, String commentId, String postId, String senderId);

    Task<Void> addAdmin(String addAdmin, String ownerToken, String roomId, String toProfileId);

    /**
     * Takes a deviceId in third position, where addAdmin takes a room id.
     */
    Task<Void> removeAdmin(String userId, String userToken, String deviceId, String toId);

}
