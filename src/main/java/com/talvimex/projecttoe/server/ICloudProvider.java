/*
 * Declares the asynchronous operations behind the app's features: sign-in and account settings,
 * profiles and reviews, support networks with their members, admins and pending requests, posts
 * and comments, friends, notifications and alerts, paid subscriptions and network boosts, and
 * Twilio calling. Each method returns a bolts Task, so a caller starts the work and then chains a
 * continuation to read the result or the error instead of blocking. Most calls take an access
 * token, and most take the acting user's name as well. List calls page in one of two ways: by a
 * String limit with first and last id cursors, or by numeric limit, start or offset values, and
 * some take both.
 */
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
 * No method here declares a checked exception, so an implementation has to report failure by
 * faulting the returned Task, and callers must check the Task's error in their continuation rather
 * than wrap the call in try/catch.
 */
public interface ICloudProvider {

    /**
     * The Task yields the ToeUser.
     */
    Task<ToeUser> loginInBackground(final String userName, final String password, final String serialNo);
    /**
     * Takes the same serialNo parameter as loginInBackground.
     */
    Task<Void> logoutInBackground(final String userName, final String accessToken, final String serialNo);

    /**
     * Yields a ToeUser, the same result type as loginInBackground, so a caller can handle both
     * sign-up and sign-in with one continuation.
     */
    Task<ToeUser> createNewUserInBackground(final ToeUser user);
    /**
     * The Boolean result carries the outcome, so a completed Task alone does not mean the request
     * was granted.
     */
    Task<Boolean> requestAmbassadorInBackground(String username, String accessToken);

    Task<Void> updateUserTagsInBackground(final String userName, final String accessToken);
    Task<Profile> getProfileBackground(String userName, String accessToken);
    /**
     * Yields a String for the uploaded image, separate from addNewPostInBackground, which takes a
     * whole ToePost and an imageChanged flag.
     */
    Task<String> uploadImageToNewPostInBackground(final String imageUri, final String username, final String accessToken);

    /**
     * Takes a third user name, username_added_by, besides the caller's own user name.
     */
    Task<Bitmap> getProfileImageInBackground(final String userName, final String accessToken, final String username_added_by);
    /**
     * Only the email is passed, with no user name or token, so this call does not need a
     * logged-in session.
     */
    Task<Void> resetPasswordInBackground( final String email);
    /**
     * One of two overloads of addPremiumSubscriptionInBackground. This one takes store purchase
     * data (package name, signature, microsecsOffset, purchase state), and the other takes a user
     * id, subscription type and price. Java picks between them by argument count and types: six
     * here against five.
     */
    Task<Void> addPremiumSubscriptionInBackground( String subscriptionId, String packageName,String signature, float microsecsOffset, String purchaseState,String token);
    Task<Void> voteForBanUserInBackground( final String userName, String friendUserName,final String accessToken);
    Task<List<Network>> getSupportNetworksInBackground( String userName, String accessToken);
    /**
     * limit bounds how many suggestions are asked for.
     */
    Task<List<ToeUser>> getUserSuggestionFriendInBackground( String username, String accessToken,String limit, int start);
    /**
     * Cursor paging: limit, lastId and firstId are all Strings, and isPublic is a String too
     * rather than a boolean.
     */
    Task<List<ToePost>> loadPostsInBackground( String networkId, String limit, String lastId, String firstId, final String username, final String accessToken, String isPublic);
    /**
     * Pages posts by the same String limit and id cursors as loadPostsInBackground, but for one
     * profile owner, not for a network.
     */
    Task<List<ToePost>> getProfileOwnerPostsInBackground( String limit, String last_id, String first_id, String username, String accessToken, String profileOwnerUsername);
    /**
     * Takes both the String id cursors and an int offset, so a caller has to keep both kinds of
     * paging state between pages.
     */
    Task<List<NetworkUser>> getBlockedNetworkUsersInBackground(final String userName, final String accessToken, final String network_id,
                                                           final String limit, final String first_id, final String last_id, final int offset);
    /**
     * This is the only network-users list call here without a limit parameter.
     */
    Task<List<NetworkUser>> getNetworkUsersFirstScreenInBackground(final String userName, final String accessToken, final String network_id,
                                                                   final String firstId, final String lastId, final int offset);
    /**
     * Same paging parameters as getBlockedNetworkUsersInBackground, with limit, firstId and lastId
     * as Strings and offset as an int.
     */
    Task<List<NetworkUser>> getNetworkUsersInBackground(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, int offset);
    /**
     * Takes getAdmins, unlike the other network-user list calls.
     */
    Task<List<NetworkUser>> getNonAdminsUsersListInBackground(String userName,  String accessToken, String network_id, final String limit, String first_id, String last_id, String getAdmins, int offset);
    /**
     * Paging uses limit and start integers here.
     */
    Task<List<NetworkUser>> getSearchedNetworksUsersInBackground(String userName, String accessToken, String networkId, String networkUser, int limit, int start, boolean isIncludeBlocked);
    /**
     * uploadImage tells the call whether the Network's image is to be sent along with the other
     * changes.
     */
    Task<Void> editGroupProfileInBackground(final Network network, final boolean uploadImage, final String username, final String accessToken);
    /**
     * Takes the token but no separate user name, so the author is expected to come from the
     * UserReview itself.
     */
    Task<Void> addNewUserReviewInBackground(final UserReview review, final String accessToken);
    /**
     * Flags a profile image by imgName; unFlagProfileInBackground below takes the same four
     * arguments in the same order to undo it.
     */
    Task<Void> flagProfileInBackground(final String userName, final String profileUsername, final String imgName, final String accessToken);
    Task<Void> unFlagProfileInBackground(final String userName, final String profileUsername, final String imgName, final String accessToken);
    /**
     * Unlike addNewUserReviewInBackground, this one takes the caller's user name as well as the
     * review.
     */
    Task<Void> deleteUserReviewInBackground(final UserReview review, final String username, final String accessToken);
    Task<List<UserReview>> loadUserReviewsInBackground(final String friendUsername, final String username, final String accessToken);
    Task<UserProfileStatistics> getUserProfileStatisticsInBackground(String username, String profileOwnerUsername, String accessToken);
    Task<ToeBadges> getProfileBadgesInBackground(String profileUsername, String username, String accessToken);
    /**
     * Ban by a moderator, as distinct from voteForBanUserInBackground, which takes the same three
     * kinds of argument.
     */
    Task<Void> banUserByModeratorInBackground(String userName, String friendUserName, String accessToken);
    /**
     * Yields a String, not a Boolean, so callers compare the text. setIsHelperInBackground sets
     * the same mode with a boolean.
     */
    Task<String> isNetworkHelperModeInBackground(String userName, String accessToken, String network_id, String admin_username);
    Task<Void> setIsHelperInBackground(String network_id, boolean isHelper, String userName, String accessToken);
    Task<Void> setEducatedWithHelperInBackground(String username, String accessToken, String networkId);
    /**
     * Pages by a String limit and an int start.
     */
    Task<List<Network>> getRecommendedSupportNetworksInBackground(String userName, String accessToken,String limit, int start);
    /**
     * Searches by the group text, paging by a String limit and an int offset.
     */
    Task<List<Network>>  getSearchedNetworksInBackground(String userName, String accessToken, String group, final String limit, int offset);
    /**
     * adminUserName names the admin who acts, and userName the member being blocked.
     * unblockUserInBackground takes the same arguments in the same order.
     */
    Task<Void> blockUserInBackground(String networkId, String userName, String adminUserName, String accessToken);
    Task<Void> unblockUserInBackground(String networkId, String userName, String adminUserName, String accessToken);
    Task<Void> addNewReviewInBackground(final GroupReview review, String accessToken);
    Task<Void> editUserInBackGround(ToeUser user, String accessToken);
    /**
     * The owner's delete; deleteNetworkByModeratorInBackGround below takes identical parameters
     * for the moderator path, so the caller picks the method by role.
     */
    Task<Void> deleteNetworkInBackGround(String username, String accessToken, String id);
    Task<Void> deleteNetworkByModeratorInBackGround(String username, String accessToken, String id);
    /**
     * Second addPremiumSubscriptionInBackground overload; the price is a float here.
     */
    Task<Void> addPremiumSubscriptionInBackground( String subscriptionId,String userId, String subscriptionType, String token,float priceOfSubscription);
    /**
     * A single call that either sets or removes a subscription, chosen by isToBeRemoved.
     */
    Task<Void> setPremiumSubscriptionInBackground( String subscriptionId,String token,String userToke, boolean isToBeRemoved);
    /**
     * Identifies the subscription by emailToken and googleId rather than by user name and access
     * token.
     */
    Task<Void> removePremiumSubscriptionInBackground( String emailToken,String googleId);

    /**
     * likePostInBackground and unLikePostInBackground take identical arguments;
     * isLikedPostInBackground yields the current state as a Boolean.
     */
    Task<Void> likePostInBackground(final String userName, final String postId, final String accessToken);
    Task<Void> unLikePostInBackground(final String userName, final String postId, final String accessToken);
    Task<Boolean> isLikedPostInBackground(final String userName,final String postId, final String accessToken);
    Task<ToePost> viewPostInBackground(final String userName, final String postId, final String accessToken);
    Task<List<ToePostComment>> getPostCommentsInBackground(final String userName, final String postId, final String accessToken);
    /**
     * Yields the created ToePostComment, so a caller can show the new comment without reloading
     * the whole list.
     */
    Task<ToePostComment> addCommentToPostInBackground(final String userName, final String postId, final String comment, final String accessToken);
    /**
     * postOwnerName comes first, ahead of the acting user's name, then the post and comment ids.
     */
    Task<Void> deleteCommentToPostInBackground(final String postOwnerName, final String userName, final String postId, final String commentId, String accessToken);
    Task<List<NetworkUser>> getLikesUsersInBackground(final String userName, final String accessToken, final String post_id);
    Task<Void> flagPostInBackground(final String userName, final String postId, final String accessToken);
    Task<Void> unFlagPostInBackground(final String userName, final String postId, final String accessToken);
    Task<Void> deletePostInBackground(final String userName, final String postId, final String accessToken);
    /**
     * Takes the same six arguments in the same order as unFlagProfileOrPostInBackground, so one
     * call site can feed both. type chooses between a profile and a post.
     */
    Task<Void> reportPostInBackground(final String userName, String postId, final String accessToken, final String imgName, final String postOwnerUser, final String type);
    /**
     * Yields a Boolean, so a caller can test for a removed post before opening it.
     */
    Task<Boolean> isPostDeletedInBackground(final String userName, final String postId, final String accessToken);
    Task<List<Network>> getAllNetworksInBackground(String userName, String accessToken);
    /**
     * Same String cursor paging as the post lists: limit, firstId and lastId.
     */
    Task<List<ToeNotification>> loadNotificationsInBackground(String username, String limit, String firstId, String lastId, String accessToken);
    /**
     * Friends come back as a Map keyed by String, so each key appears at most once.
     */
    Task<Map<String, ToeUser>> getUserFriendsListInBackground( String limit, String start,String username, final String accessToken);
    Task<Profile> getFriendProfileInBackground(String userName, String friendUserName, String accessToken);
    /**
     * Takes a reqId as well as the two user names. The accept, deny, delete and block calls below
     * take only the user names.
     */
    Task<Void> sendFriendRequestInBackground(final String reqId, String userName, String friendUserName,final String accessToken);
    Task<Void> acceptFriendRequestInBackground(final String userName, String friendUserName, String accessToken);
    Task<Void> denyFriendRequestInBackground(final String userName, String friendUserName, String accessToken);
    Task<Void> deleteFriendInBackground(final String userName, String friendUserName, String accessToken);
    Task<Void> blockFriendInBackground(final String userName, String friendUserName, String accessToken);
    /**
     * Pages by limit and start, not by cursor. The result is a keyed Map like
     * getUserFriendsListInBackground.
     */
    Task<Map<String, ToeUser>> getUserFriendsSearchInBackground(final String userName, String accessToken,String searchedUserName, int limit, int start);
    /**
     * Undoes reportPostInBackground and takes the same argument order.
     */
    Task<Void> unFlagProfileOrPostInBackground(final String userName, final String postId, final String accessToken, final String imgName, String postOwnerUser, String type);
    Task<List<ToeUser>> getUserFriendRequestsInBackground(final String username, final String accessToken);

    /**
     * Yields the private setting as a String; setNetworkPrivateInBackground writes it back as a
     * String too.
     */
    Task<String> isNetworkPrivateInBackground(String userName,String accessToken ,  String network_id ,String admin_username);
    /**
     * Yields only an image name. The Bitmap itself comes from getNetworkImageByNameInBackground.
     */
    Task<String> getNetworkImageNameInBackground(final String userName, final String accessToken,final String network_id);

    Task<Void> leaveNetworkInBackGround( String username, String accessToken,String id);
    Task<Void> joinNetworkInBackGround( String username,String accessToken, String id);
    /**
     * Takes all network ids in one String, where joinNetworkInBackGround takes a single id.
     */
    Task<Void> joinNetworksInBackGround(String username,String accessToken, String listOfIds);
    Task<Network> getNetworkInBackground(String userName,String accessToken, String id);
    /**
     * Here both limit and offset are Strings.
     */
    Task<List<NetworkUser>> getPendingUsersInBackground(String userName,  String accessToken,String network_id, String limit, String offset);
    Task<Void> addNewPostInBackground(final ToePost post, boolean imageChanged, String accessToken);

    /**
     * acceptPendingRequestInBackground and denyPendingRequestInBackground take the same five
     * arguments: the acting user, token, admin, network and the pending user's name.
     */
    Task<Void> acceptPendingRequestInBackground( String username,String accessToken, String adminUserName, String network_id, String pending_User_name);
    Task<Void> denyPendingRequestInBackground( String userName,String accessToken, String adminUserName, String network_id, String pending_User_name);

    /**
     * Parameter order is networkId, userName, adminUserName, accessToken, the same as
     * removeAdminInBackground below.
     */
    Task<Void> addAdminInBackground( String networkId,String userName, String adminUserName, String accessToken);

    Task<Void> removeAdminInBackground( String networkId,String userName, String adminUserName, String accessToken);

    /**
     * Records the device name, OS type and pushBotsToken; updateUserDataInBackground also carries
     * a pushbotsToken together with more device details.
     */
    Task<Void> updatePushBotsUserDevicesInBackground( String username,String accessToken, String deviceName,String osType, String pushBotsToken );
    Task<Void> updateAppVersionNumberInBackground( String userName,String appVersionCode,String accessToken);

    /**
     * Identifies the payer by emailToken and userId and does not take an access token. boostPeriod
     * and boostType are free Strings.
     */
    Task<Void> boostNetworkInBackground( String emailToken,String userId, float priceOfBoost, String boostPeriod, String boostType, String networkId, String homeNetworkName);
    /**
     * upgradeNetworkInBackground and downgradeNetworkInBackground take identical arguments.
     */
    Task<Void> upgradeNetworkInBackground( String emailToken,String userId, String networkId);
    Task<Void> downgradeNetworkInBackground( String emailToken,String userId, String networkId);
    /**
     * is_private is a String, not a boolean.
     */
    Task<Void> setNetworkPrivateInBackground( String userName,String accessToken, String network_id, String admin_username, String is_private);
    Task<Alerts> getAllAlertsInBackground( String username,String accessToken);
    /**
     * Sets every alert of one type with a boolean. setUserAlertInBackground sets one network_id's
     * alert with a String value.
     */
    Task<Void> setAllAlertsInBackground( String username,String accessToken,String alertType, boolean alertValue);
    /**
     * Reads one alert for one network, keyed by alertType and network_id, and yields it as a
     * String.
     */
    Task<String> getUserAlertInBackground( String userName,String accessToken,String alertType, String network_id);
    Task<Void> setUserAlertInBackground( String userName,String accessToken,String alertType, String network_id, String alertValue);
    /**
     * Lets a group admin delete another user's post, unlike deletePostInBackground, which takes
     * only the acting user's name.
     */
    Task<Void> deletePostByGroupAdminInBackground( String adminUserName,String userName, String postId, String accessToken);
    /**
     * Pages by int limit and start.
     */
    Task<List<NetworkUser>> getSearchedUsersInBackground( String userName,String accessToken, String searchedUserName, int limit, int start);
    /**
     * Mixes a String limit with an int start.
     */
    Task<List<NetworkUser>> getProfileOwnerFriendsInBackground( String limit, int start, String username, String accessToken, String profileOwnerUsername);
    Task<List<Network>> getProfileOwnerSupportNetworksInBackground( String userName, String profileOwnerUserName,String accessToken);
    /**
     * Takes a token but no user name parameter.
     */
    Task<Void> editProfileInBackground( Profile profile, final boolean uploadImage, String accessToken);
    Task<Void> markSpecificNotificationOpenedInBackground( String userName,  String notification_id,String accessToken);
    Task<Void> updateUserDataInBackground( String username,  String alias,  String appVersion, String deviceUUID,  String osType ,String osVersion, String deviceName,String pushbotsToken,String accessToken );
    Task<Void> sendTwilioMissedCallInBackground( String userName,    String friendUserName ,String accessToken );
    Task<Void> changeSettingsInBackGround(  String username,String password, String isReceiveUpdates, String accessToken );
    Task<Void> setUserAliasInBackground( final String userName, final String accessToken, String aliasName,ToeUser user);

    /**
     * serialNo is the same device serial that loginInBackground and logoutInBackground take.
     */
    Task<Void> updateUserDevicesInBackground( String userName,String accessToken, String serialNo, String os_type, String os_version);

    /**
     * Identifies the notification type by int.
     */
    Task<Void> markSpecificNotificationTypeReadInBackground(String userName, int typeId, String accessToken);

    /**
     * Takes many type ids packed into one String, where
     * markSpecificNotificationTypeReadInBackground takes a single int.
     */
    Task<Void> markSpecificNotificationTypesReadInBackground(String userName, String typeIds, String accessToken);

    /**
     * Despite the name, the result is a List of notifications, not a number, so the count has to
     * be taken from the list's size.
     */
    Task<List<ToeNotification>> getUnreadNotificationsCountInBackground(String username, String accessToken);

    Task<Void> deleteNotificationInBackground(String userName, String notificationId, String accessToken);

    /**
     * Requires the current password along with the new one.
     */
    Task<Void> changePasswordInBackGround(String username, String password, String newPassword, String accessToken);

    /**
     * Also requires the current password, here before the token and the new email.
     */
    Task<Void> changeEmailInBackGround(String username, String password, String accessToken, String newEmail);

    Task<Void> removeRecommendedFriendtInBackground( String userName,String friendUserName, String accessToken);
    /**
     * The count comes back as a String, so callers have to parse it.
     */
    Task<String> getPendingRequestsNumberInBackground( String userName,String accessToken, String network_id);
    Task<List<GroupReview>> loadReviewsInBackground( String networkId,String username, String accessToken);
    /**
     * The nonce is forwarded alongside the user's credentials.
     */
    Task<String> getIdentityTokenInBackground( String username,String nonce, String accessToken);

    //twilio
    Task<Boolean> getIsTwilioEnabledInBackground(String username, String accessToken);
    /**
     * Yields a TwilioToken model rather than a raw String.
     */
    Task<TwilioToken> getTwilioAccessTokenInBackground(String username, String accessToken);

    Task<String> getUserImageNameInBackground(final String userName, final String accessToken, String friendUserName);
    /**
     * Yields a String on creation, while editGroupProfileInBackground yields nothing.
     */
    Task<String> createNetworkInBackground(Network network, boolean uploadImage, String username, String accessToken);
    /**
     * Fetches a Bitmap by image name rather than by network id.
     */
    Task<Bitmap> getNetworkImageByNameInBackground(String userName, String accessToken, String imageName);
    Task<Alerts> getAllGroupAlertsInBackground(String username, String networkId, String accessToken);
}
