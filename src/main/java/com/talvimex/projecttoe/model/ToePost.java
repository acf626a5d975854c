/*
 * Serializable model for one post, with string-constant keys, scalar fields and an optional list
 * of ToePostComment. A post is built either empty by the no-argument constructor and then filled
 * through setters, or partly by the eleven-argument constructor, which sets only identity, text,
 * like state, visibility and counters. Setters only assign; counts accept any int, including
 * negatives, and strings accept null. Serializing a post with a non-null comment list also
 * serializes that list and each comment, which fails with NotSerializableException if any of them
 * is not serializable.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;
import java.util.List;

public class ToePost implements Serializable {


     /**
      * Static keys; POST_USER and ADMIN_USER_NAME hold the same text as Profile.PROFILE_USERNAME
      * and Profile.ADMIN_USERNAME.
      */
     public static final String TIME_STAMP = "timestamp";
     public static final String PIC_FLAG_COUNT = "pic_flag_count";
     public static final String POST_FLAG_COUNT = "post_flag_count";
     public static final String FLAG_TYPE = "flag_type";
     public static final String AMBASSADOR = "ambassador";
     public static final String ID = "id";
     public static final String IMAGE = "image";
     public static final String IMAGE_FILE = "imageFile";
     public static final String TYPE = "type";
     public static final String IS_ADVERTISE = "is_advertise";
     public static final String POST_USER = "profile_username";
     public static final String ADMIN_USER_NAME = "admin_username";
     public static final String DESCRIPTION = "description";
     public static final String USER_NAME = "username";
     public static final String USER_IMAGE = "user_image";
     public static final String FIRST_ID = "first_id";
     public static final String LAST_ID = "last_id";
     public static final String PROFILE_PIC_URL = "profile_pic_url";
     public static final String IS_PRIVATE = "is_private";
     public static final String IS_BROADCAST_POST = "is_broadcast";
     public static final String LIKES_NUM = "num_of_likes";
     public static final String COMMENTS_NUM = "num_comments";
     public static final String IS_ADMIN = "is_admin";
     public static final String IS_PUBLIC = "is_public";
     public static final String ON_NEWSFEED = "on_newsFeed";
     /**
      * Unlike most keys here, IS_LIKE, IS_POST_FLAGGED, IMAGE_FILE and ON_NEWSFEED use camel case
      * within their text.
      */
     public static final String IS_LIKE = "isLike";
     public static final String IS_POST_FLAGGED = "isPostFlag";
     public static final String IS_PENDING = "is_pending";
     public static final String IS_JOINED_NETWORK = "is_joined";
     public static final String NETWORK_NAME = "network_name";
     public static final String NETWORK_IMAGE = "network_image";
     public static final String NETWORK_ID = "network_id";
     public static final String IMG_NAME = "image_name";
     public static final String COMMENT = "comment";
     public static final String COMMENT_ID = "comment_id";
     public static final String LIMIT = "limit";
     public static final String COUNT = "count";
     public static final String PROFILE_PIC = "profile_pic";
     public static final String POST_ID = "post_id";

     /**
      * Starts with an upper-case letter, unlike the other fields; it is read and written only
      * through getPostTimeStamp and setPostTimeStamp.
      */
     private String PostTimeStamp;

     private boolean isBroadcast;
     private boolean isAdmin;
     private String postId;
     private String userName;
     private String networkName;
     private String networkImage;
     private String netWorkId;
     private String description;
     private String profilePicURL;
     private String image;
     /**
      * Visibility is kept as a String, not a boolean, and reached through getIsPublicFlag and
      * setIsPublicFlag.
      */
     private String isPublic;
     private String sourceFileUri;

     private int numOfLikes;
     private int numComments;
     private int postFlagCount;
     private int picFlagCount;
     /**
      * A plain int; this class attaches no meaning to its values.
      */
     private int flagType;
     private boolean isLike;
     private boolean onNewsFeed;
     private boolean isPrivateNetwork;
     private boolean isJoinedNetwork;
     private boolean isPending;
     /**
      * Read by isFLagged() and written by setIsFLagged; it is separate from the two flag counters.
      */
     private boolean isFLagged;
     private int advertiseType;
     private int ambassador;

     /**
      * Null until setPostCommentsList runs, since neither constructor assigns it.
      */
     private List<ToePostComment> postCommentsList;

     /**
      * Leaves every field at its default: null references, zero counts and false booleans.
      */
     public ToePost() {

     }

     public String getPostTimeStamp() {
          return PostTimeStamp;
     }

     public void setPostTimeStamp(String postTimeStamp) {
          PostTimeStamp = postTimeStamp;
     }

     /**
      * Sets eleven fields; PostTimeStamp, isBroadcast, isAdmin, the three network fields, image,
      * sourceFileUri, onNewsFeed, isPrivateNetwork, isJoinedNetwork, isPending, isFLagged,
      * advertiseType, ambassador and the comment list keep their defaults. Example: new
      * ToePost("7", "u1", "hi", null, true, "1", 3, 0, 0, 0, 0) gives a post with three likes
      * whose network name and comment list are null.
      */
     public ToePost(String postId, String userName, String description, String profilePicURL, boolean isLike, String isPublic, int numOfLikes, int numComments, int postFlagCount, int picFlagCount, int flagType) {
          this.postId = postId;
          this.userName = userName;
          this.description = description;
          this.profilePicURL = profilePicURL;
          this.isLike = isLike;
          this.isPublic = isPublic;
          this.numOfLikes = numOfLikes;
          this.numComments = numComments;
          this.postFlagCount = postFlagCount;
          this.picFlagCount = picFlagCount;
          this.flagType = flagType;
     }


     /**
      * An int, like the field of the same name in ToeBadges; no range is checked.
      */
     public int getAmbassador() {
          return ambassador;
     }

     public void setAmbassador(int ambassador) {
          this.ambassador = ambassador;
     }

     public String getPostId() {
          return postId;
     }

     public void setPostId(String postId) {
          this.postId = postId;
     }

     public String getUserName() {
          return userName;
     }

     public void setUserName(String userName) {
          this.userName = userName;
     }

     public String getDescription() {
          return description;
     }

     public void setDescription(String description) {
          this.description = description;
     }

     public String getProfilePicURL() {
          return profilePicURL;
     }

     public void setProfilePicURL(String profilePicURL) {
          this.profilePicURL = profilePicURL;
     }


     public boolean isBroadcast() {
          return isBroadcast;
     }

     /**
      * Set independently of any other field; no value range is enforced.
      */
     public int getAdvertiseType() {
          return advertiseType;
     }

     public void setAdvertiseType(int advertiseType) {
          this.advertiseType = advertiseType;
     }


     public void setIsBroadcast(boolean isBroadcast) {
          this.isBroadcast = isBroadcast;
     }

     public boolean isLike() {
          return isLike;
     }

     public void setIsLike(boolean isLike) {
          this.isLike = isLike;
     }

     public boolean isAdmin() {
          return isAdmin;
     }

     public void setIsAdmin(boolean isAdmin) {
          this.isAdmin = isAdmin;
     }

     /**
      * Getter named onNewsFeed, with no is or get prefix.
      */
     public boolean onNewsFeed() {
          return onNewsFeed;
     }

     public void setOnNewsFeed(boolean onNewsFeed) {
          this.onNewsFeed = onNewsFeed;
     }

     public boolean isPrivateNetwork() {
          return isPrivateNetwork;
     }

     public void setIsPrivateNetwork(boolean isPrivateNetwork) {
          this.isPrivateNetwork = isPrivateNetwork;
     }

     public boolean isPending() {
          return isPending;
     }

     public void setIsPending(boolean isPending) {
          this.isPending = isPending;
     }

     public String getIsPublicFlag() {
          return isPublic;
     }

     public void setIsPublicFlag(String isPublic) {
          this.isPublic = isPublic;
     }

     /**
      * Returns the stored like count; nothing here changes it when setIsLike toggles the like
      * state, so callers must update both.
      */
     public int getNumOfLikes() {
          return numOfLikes;
     }

     public void setNumOfLikes(int numOfLikes) {
          this.numOfLikes = numOfLikes;
     }


     public int getNumComments() {
          return numComments;
     }

     public void setNumComments(int numComments) {
          this.numComments = numComments;
     }


     /**
      * postFlagCount and picFlagCount are independent counters; neither is tied to isFLagged or
      * flagType in this class.
      */
     public int getPostFlagCount() {
          return postFlagCount;
     }

     public void setPostFlagCount(int postFlagCount) {
          this.postFlagCount = postFlagCount;
     }


     public int getPicFlagCount() {
          return picFlagCount;
     }

     public void setPicFlagCount(int picFlagCount) {
          this.picFlagCount = picFlagCount;
     }

     public int getFlagType() {
          return flagType;
     }

     public void setFlagType(int flagType) {
          this.flagType = flagType;
     }


     public String getNetWorkId() {
          return netWorkId;
     }

     public void setNetWorkId(String netWorkId) {
          this.netWorkId = netWorkId;
     }

     public boolean isJoinedNetwork() {
          return isJoinedNetwork;
     }

     public void setIsJoinedNetwork(boolean joinedNetwork) {
          isJoinedNetwork = joinedNetwork;
     }


     public boolean isFLagged() {
          return isFLagged;
     }

     public void setIsFLagged(boolean isFLagged) {
          this.isFLagged = isFLagged;
     }

     /**
      * Returns the stored list itself, so edits by the caller change this post's comments.
      */
     public List<ToePostComment> getPostCommentsList() {
          return postCommentsList;
     }

     public void setPostCommentsList(List<ToePostComment> postCommentsList) {
          this.postCommentsList = postCommentsList;
     }


     public String getNetworkImage() {
          return networkImage;
     }

     public void setNetworkImage(String networkImage) {
          this.networkImage = networkImage;
     }

     public String getNetworkName() {
          return networkName;
     }

     public void setNetworkName(String networkName) {
          this.networkName = networkName;
     }


     public String getImage() {
          return image;
     }

     public void setImage(String image) {
          this.image = image;
     }


     /**
      * Separate from image; no method here copies one into the other.
      */
     public String getSourceFileUri() {
          return sourceFileUri;
     }

     public void setSourceFileUri(String sourceFileUri) {
          this.sourceFileUri = sourceFileUri;
     }

}
