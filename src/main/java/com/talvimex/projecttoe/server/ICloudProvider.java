package com.talvimex.projecttoe.server;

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
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.model.UserReview;

import java.util.List;
import java.util.Map;

/**
 * Every server call the app makes goes through this contract. Each method hands back a bolts Task
 * instead of blocking, so callers read the result or the failure in a continuation on that Task,
 * not from the call itself.
 */
public interface ICloudProvider {

    /**
     * Login keys on a phone number rather than an email, and the Task yields the ToeUser.
     */
    Task<ToeUser> loginInBackground(final String phone, final String password, final String installationId);
    /**
     * Takes the same installationId parameter as loginInBackground.
     */
    Task<Void> logoutInBackground(final String userId, final String token, final String installationId);

    Task<ToeUser> createNewUserInBackground(final ToeUser user);
    Task<Boolean> requestAmbassadorInBackground(String userId, String token);

    Task<Void> updateUserTagsInBackground(final String userId, final String tags);
    Task<Profile> getProfileBackground(String userId, String emailTokenAndPrivacyLevel);
    Task<String> uploadImageToNewPostInBackground(final String imageId, final String userIdToeToken, final String toPostModelImage);

    Task<Bitmap> getProfileImageInBackground(final String userId, final String token, final String imageName);
    /**
     * Only the phone number is passed, with no user id or token, so this call does not need a
     * logged-in session.
     */
    Task<Void> resetPasswordInBackground( final String phone);
    /**
     * Overloaded with the version that takes (String, String, String, String, float). Java picks
     * the overload by argument types and order, so moving the float chooses the other method.
     */
    Task<Void> addPremiumSubscriptionInBackground( String subscriptionId, String packageName,String signature, float microsecsOffset, String purchaseState,String token);
    Task<Void> voteForBanUserInBackground( final String voterId, String emailToken,final String targetedUserId);
    Task<List<Network>> getSupportNetworksInBackground( String userId, String emailToken);
    /**
     * maxSize bounds how many suggestions are asked for.
     */
    Task<List<ToeUser>> getUserSuggestionFriendInBackground( String userId, String token,String dataOfDoc, int maxSize);
    Task<List<ToePost>> loadPostsInBackground( String userId, String userToken, String lastCursor, String searchTerm, final String dataFilter, final String ref, String startTime);
    Task<List<ToePost>> getProfileOwnerPostsInBackground( String userId, String userToken, String ownerId, String lastCursor, String filter, String sort);
    /**
     * This blocked-users call has the same parameters as getNetworkUsersInBackground.
     */
    Task<List<NetworkUser>> getBlockedNetworkUsersInBackground(final String userId, final String userToken, final String networkId,
                                                           final String owner, final String lastCursor, final String filter, final int maxSize);
    /**
     * This is the only network-users list call here without a filter parameter.
     */
    Task<List<NetworkUser>> getNetworkUsersFirstScreenInBackground(final String userId, final String userToken, final String networkId,
                                                                   final String owner, final String lastCursor, final int maxSize);
    Task<List<NetworkUser>> getNetworkUsersInBackground(String userId, String userToken, String networkId, String owner, String lastCursor, String filter, int maxSize);
    /**
     * Takes both filter and dataFilter, unlike the other network-user list calls.
     */
    Task<List<NetworkUser>> getNonAdminsUsersListInBackground(String userId,  String userToken, String networkId, final String owner, String lastCursor, String filter, String dataFilter, int maxSize);
    /**
     * Paging uses skip and limit integers here, not the lastCursor string the other user lists
     * take.
     */
    Task<List<NetworkUser>> getSearchedNetworksUsersInBackground(String userId, String userToken, String searchItem, String networkId, int skip, int limit, boolean isNormalSearch);
    Task<Void> editGroupProfileInBackground(final Network currentNetwork, final boolean isPrivate, final String userId, final String userToken);
    Task<Void> addNewUserReviewInBackground(final UserReview currentUser, final String userToken);
    Task<Void> flagProfileInBackground(final String userId, final String userToken, final String groupOwnerId, final String nativeNetworkExtra);
    Task<Void> unFlagProfileInBackground(final String userId, final String userToken, final String groupOwnerId, final String unflagType);
    Task<Void> deleteUserReviewInBackground(final UserReview currentUser, final String userId, final String userToken);
    Task<List<UserReview>> loadUserReviewsInBackground(final String userId, final String userToken, final String ownerId);
    Task<UserProfileStatistics> getUserProfileStatisticsInBackground(String userId, String userToken, String ownerId);
    Task<ToeBadges> getProfileBadgesInBackground(String userId, String userToken, String ownerId);
    Task<Void> banUserByModeratorInBackground(String userId, String userToken, String networkId);
    /**
     * The answer comes back as a String, not a Boolean.
     */
    Task<String> isNetworkHelperModeInBackground(String groupId, String userId, String toeToken, String emailTokenAndPrivacyLevel);
    Task<Void> setIsHelperInBackground(String userId, boolean isReallyHelper, String groupId, String nativeExtra);
    Task<Void> setEducatedWithHelperInBackground(String userId, String groupId, String helperId);
    Task<List<Network>> getRecommendedSupportNetworksInBackground(String userId, String token,String otherIds, int maximumSizeIfRefresh);
    Task<List<Network>>  getSearchedNetworksInBackground(String userId, String token, String searchTerm, final String dataFilter, int maxSize);
    Task<Void> blockUserInBackground(String userId, String userToken, String targetedUserId, String groupId);
    Task<Void> unblockUserInBackground(String userId, String userToken, String targetedUserId, String groupId);
    Task<Void> addNewReviewInBackground(final GroupReview reviewPosted, String userToken);
    Task<Void> editUserInBackGround(ToeUser currentUser, String userToken);
    Task<Void> deleteNetworkInBackGround(String userId, String userToken, String networkId);
    Task<Void> deleteNetworkByModeratorInBackGround(String userId, String userToken, String networkId);
    /**
     * Overload of addPremiumSubscriptionInBackground. See the one taking a float in fourth
     * position for how the overloads are told apart.
     */
    Task<Void> addPremiumSubscriptionInBackground( String subscriptionId,String userId, String subscriptionType, String token,float priceOfSubscription);
    Task<Void> setPremiumSubscriptionInBackground( String subscriptionId,String token,String userToke, boolean isToBeRemoved);
    Task<Void> removePremiumSubscriptionInBackground( String emailToken,String googleId);

    Task<Void> likePostInBackground(final String userId, final String userToken, final String messageId);
    Task<Void> unLikePostInBackground(final String userId, final String userToken, final String messageId);
    Task<Boolean> isLikedPostInBackground(final String postId,final String userId, final String userToken);
    Task<ToePost> viewPostInBackground(final String userId, final String userToken, final String messageId);
    Task<List<ToePostComment>> getPostCommentsInBackground(final String userId, final String userToken, final String messageId);
    Task<ToePostComment> addCommentToPostInBackground(final String userId, final String userToken, final String messageId, final String comment);
    Task<Void> deleteCommentToPostInBackground(final String userId, final String userToken, final String messageId, final String commentId, String commentCreatorId);
    Task<List<NetworkUser>> getLikesUsersInBackground(final String userId, final String userToken, final String messageId);
    Task<Void> flagPostInBackground(final String userId, final String userToken, final String groupId);
    Task<Void> unFlagPostInBackground(final String userId, final String userToken, final String groupId);
    Task<Void> deletePostInBackground(final String userId, final String userToken, final String groupId);
    Task<Void> reportPostInBackground(final String userId, String emailTokenAndPrivacyLevel, final String messageId, final String reportType, final String reportData, final String reportedUserId);
    Task<Boolean> isPostDeletedInBackground(final String userId, final String userToken, final String messageId);
    Task<List<Network>> getAllNetworksInBackground(String userId, String emailToken);
    Task<List<ToeNotification>> loadNotificationsInBackground(String userId, String emailTokenAndPrivacyLevel, String fromDate, String type, String isRead);
    /**
     * Friends come back as a Map keyed by String, so each key appears at most once. excludedUsers
     * is a single String, not a list.
     */
    Task<Map<String, ToeUser>> getUserFriendsListInBackground( String userId, String emailToken,String dataOfFriends, final String excludedUsers);
    Task<Profile> getFriendProfileInBackground(String userId, String userToken, String ownerId);
    Task<Void> sendFriendRequestInBackground(final String userId, String emailTokenAndPrivacyLevel, String ownerId,final String notificationMessage);
    Task<Void> acceptFriendRequestInBackground(final String userId, String emailTokenAndPrivacyLevel, String ownerId);
    Task<Void> denyFriendRequestInBackground(final String userId, String emailTokenAndPrivacyLevel, String ownerId);
    Task<Void> deleteFriendInBackground(final String userId, String emailTokenAndPrivacyLevel, String ownerId);
    Task<Void> blockFriendInBackground(final String userId, String emailTokenAndPrivacyLevel, String ownerId);
    /**
     * Pages by page number and maxSize, not by cursor. The result is a keyed Map like
     * getUserFriendsListInBackground.
     */
    Task<Map<String, ToeUser>> getUserFriendsSearchInBackground(final String userId, String token,String searchTerm, int page, int maxSize);
    Task<Void> unFlagProfileOrPostInBackground(final String userId, final String userToken, final String groupOwnerId, final String nativeNetworkExtra, String groupId, String unflagData);
    Task<List<ToeUser>> getUserFriendRequestsInBackground(final String userId, final String token);

    /**
     * Privacy comes back as a String, not a Boolean.
     */
    Task<String> isNetworkPrivateInBackground(String userId,String emailToken ,  String groupId ,String ifExistedData);
    Task<String> getNetworkImageNameInBackground(final String userId, final String userIdToeToken,final String groupId);

    /**
     * From here on, several calls put emailToken before userId, the reverse of most methods above.
     * All of them are Strings, so a swapped pair still compiles.
     */
    Task<Void> leaveNetworkInBackGround( String emailToken, String userId,String groupId);
    Task<Void> joinNetworkInBackGround( String emailToken,String userId, String groupId);
    /**
     * Takes all network ids in one String, where joinNetworkInBackGround takes a single groupId.
     */
    Task<Void> joinNetworksInBackGround(String emailToken,String userId, String networksId);
    /**
     * Note the order: emailToken, then groupId, then userId.
     */
    Task<Network> getNetworkInBackground(String emailToken,String groupId, String userId);
    Task<List<NetworkUser>> getPendingUsersInBackground(String userId,  String userToken,String networkId, String owner, String lastCursor);
    Task<Void> addNewPostInBackground(final ToePost currentMessage, boolean isLinkedWithNetwork, String emailToken);

    /**
     * Has the same parameters as denyPendingRequestInBackground. Only the method chooses accept or
     * deny.
     */
    Task<Void> acceptPendingRequestInBackground( String emailToken,String userId, String callerId, String networkId, String filter);
    Task<Void> denyPendingRequestInBackground( String emailToken,String userId, String callerId, String networkId, String filter);

    /**
     * Has the same parameters as removeAdminInBackground.
     */
    Task<Void> addAdminInBackground( String emailToken,String userId, String callerId, String networkId);

    Task<Void> removeAdminInBackground( String emailToken,String userId, String callerId, String networkId);

    /**
     * Carries two device ids: deviceId and pushBotsDeviceId.
     */
    Task<Void> updatePushBotsUserDevicesInBackground( String deviceId,String userId, String emailToken,String pushBotsDeviceId, String appType );
    Task<Void> updateAppVersionNumberInBackground( String emailToken,String userId,String appVersionNumber);

    /**
     * The boost price is a float, like the subscription price.
     */
    Task<Void> boostNetworkInBackground( String emailToken,String userId, float priceOfBoost, String boostPeriod, String boostType, String networkId, String homeNetworkName);
    Task<Void> upgradeNetworkInBackground( String emailToken,String userId, String networkId);
    Task<Void> downgradeNetworkInBackground( String emailToken,String userId, String networkId);
    /**
     * isPrivate is a String here, while editGroupProfileInBackground, editProfileInBackground and
     * createNetworkInBackground take a boolean.
     */
    Task<Void> setNetworkPrivateInBackground( String emailToken,String userId, String groupId, String isPrivate, String oldOwnerId);
    Task<Alerts> getAllAlertsInBackground( String emailToken,String userId);
    /**
     * Sets every alert of one type with a boolean. setUserAlertInBackground sets a single alertId
     * with a String value.
     */
    Task<Void> setAllAlertsInBackground( String emailToken,String userId,String alertType, boolean value);
    Task<String> getUserAlertInBackground( String emailToken,String userId,String alertType, String alertId);
    Task<Void> setUserAlertInBackground( String emailToken,String userId,String alertType, String alertId, String value);
    Task<Void> deletePostByGroupAdminInBackground( String emailToken,String userId, String postId, String reportedUserId);
    Task<List<NetworkUser>> getSearchedUsersInBackground( String emailToken,String userId, String searchTerm, int page, int maxSize);
    Task<List<NetworkUser>> getProfileOwnerFriendsInBackground( String userId, int maxSize, String emailToken, String lastCursor, String filter);
    Task<List<Network>> getProfileOwnerSupportNetworksInBackground( String userId, String emailToken,String ownerId);
    /**
     * Takes userId but no token parameter.
     */
    Task<Void> editProfileInBackground( Profile currentProfile, final boolean isPrivate, String userId);
    Task<Void> markSpecificNotificationOpenedInBackground( String notificationId,  String userId,String userIdToeToken);
    Task<Void> updateUserDataInBackground( String firstName,  String lastName,  String email, String phone,  String userId ,String emailToken, String dob,String avatarName,String bio );
    Task<Void> sendTwilioMissedCallInBackground( String callerId,    String userId ,String emailToken );
    Task<Void> changeSettingsInBackGround(  String userId,String passcode, String securitySettingName, String securitySettingAnswer );
    Task<Void> setUserAliasInBackground( final String userId, final String userToken, String networkId,ToeUser currentNetworkUser);

    Task<Void> updateUserDevicesInBackground( String userId,String emailToken, String deviceToken, String imei, String appType);

    /**
     * Identifies the notification type by int and passes a token without a userId.
     */
    Task<Void> markSpecificNotificationTypeReadInBackground(String notificationId, int type, String token);

    /**
     * All types go in one String, as opposed to the single int type of
     * markSpecificNotificationTypeReadInBackground.
     */
    Task<Void> markSpecificNotificationTypesReadInBackground(String userId, String notificationReadTypes, String token);

    /**
     * Despite the name, the Task yields a list of ToeNotification, not a number.
     */
    Task<List<ToeNotification>> getUnreadNotificationsCountInBackground(String userId, String token);

    Task<Void> deleteNotificationInBackground(String userId, String token, String notificationId);

    Task<Void> changePasswordInBackGround(String userId, String token, String newPassword, String oldPassword);

    Task<Void> changeEmailInBackGround(String userId, String token, String password, String email);

    Task<Void> removeRecommendedFriendtInBackground( String userId,String token, String friendId);
    Task<String> getPendingRequestsNumberInBackground( String userId,String token, String networkId);
    Task<List<GroupReview>> loadReviewsInBackground( String userId,String token, String networkId);
    /**
     * The audience string is forwarded alongside the user's credentials.
     */
    Task<String> getIdentityTokenInBackground( String userId,String token, String audience);

    //twilio
    Task<Boolean> getIsTwilioEnabledInBackground(String userId, String token);
    /**
     * Yields a TwilioToken object rather than a raw String.
     */
    Task<TwilioToken> getTwilioAccessTokenInBackground(String userId, String token);

    Task<String> getUserImageNameInBackground(final String userId, final String userIdToeToken, String creatorId);
    /**
     * The Task yields a String for the created network.
     */
    Task<String> createNetworkInBackground(Network newNetwork, boolean isPrivate, String userId, String token);
    /**
     * Loads the image as a decoded Bitmap, like getProfileImageInBackground.
     */
    Task<Bitmap> getNetworkImageByNameInBackground(String userId, String token, String imageName);
    Task<Alerts> getAllGroupAlertsInBackground(String userId, String token, String networkId);
}
