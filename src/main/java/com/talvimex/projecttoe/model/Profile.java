/*
 * Serializable data holder for one user profile: string-constant keys plus private fields with
 * plain getters and setters. Each setter just stores its argument with no checks, so null strings
 * and any float or int are kept as given, and an unset field stays at null, false, 0 or 0.0f. All
 * instance fields are primitives or strings, so Java serialization covers the whole object. None
 * of the static keys is read inside the class itself.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * Static string keys for profile-related values; being static, they are not part of a
     * serialized instance.
     */
    public static final String PROFILE_FLAGS = "profile_flags";
    public static final String NETWORK_ID = "network_id";

    public static final String PIC_URL = "profile_pic_url";
    public static final String DESCRIPTION = "about";
    public static final String USER_NAME = "username";
    public static final String OWNER_USER_NAME = "owner_username";
    public static final String REQUEST_ID = "request_id";
    public static final String STATUS_ID = "status_id";
    public static final String NUMBER_OF_REVIEWS = "num_of_reviews";
    public static final String AVG_RATING = "avg_rating";
    public static final String IS_HELPER = "is_helper";
    public static final String IS_PREMIUM = "is_premium";
    public static final String ADMIN_USERNAME = "admin_username";
    public static final String FRIEND_USERNAME = "friend_username";
    /**
     * PROFILE_USERNAME and PROFILE_USER below hold the same text, "profile_username", so either
     * constant yields the identical key.
     */
    public static final String PROFILE_USERNAME = "profile_username";
    public static final String PROFILE_OWNER_USERNAME = "profile_owner_username";
    public static final String PROFILE_USER = "profile_username";

    public static final String PROFILE_IMG_NAME = "image_name";

    public static final String TARGET_USERNAME = "target_username";



    /**
     * Its setter is setFlagged, not the setIsX form used by the other boolean fields.
     */
    private boolean isFlagged;
    private boolean isHelper;
    private boolean isPremium;
    private String pic_url;
    private String description;
    private String user_name;
    private String relationRequestId;
    private String relationStatusId;

    /**
     * Kept separately from pic_url; nothing in this class copies one into the other.
     */
    private String sourceFileUri;

    /**
     * Both rating values stay at 0 until set; no code here ties avgRating to noOfReviews or bounds
     * either of them.
     */
    private float avgRating;
    private int noOfReviews;


    /**
     * Six independent booleans with matching isX getters and setIsX setters, all false by default.
     */
    private boolean isGratitude;
    private boolean isFriendship;
    private boolean isHuger;
    private boolean isLoyal;
    private boolean isRecruiter;
    private boolean isSocial;
    /**
     * Declared among the fields, but like the other constants it is a static key, here with value
     * "file".
     */
    public static final String IMAGE = "file";


    public boolean isGratitude() {
        return isGratitude;
    }

    public void setIsGratitude(boolean isGratitude) {
        this.isGratitude = isGratitude;
    }


    public boolean isFriendship() {
        return isFriendship;
    }

    public void setIsFriendship(boolean isFriendship) {
        this.isFriendship = isFriendship;
    }

    public boolean isHuger() {
        return isHuger;
    }

    public void setIsHuger(boolean isHuger) {
        this.isHuger = isHuger;
    }

    public boolean isLoyal() {
        return isLoyal;
    }

    public void setIsLoyal(boolean isLoyal) {
        this.isLoyal = isLoyal;
    }

    public boolean isRecruiter() {
        return isRecruiter;
    }

    public void setIsRecruiter(boolean isRecruiter) {
        this.isRecruiter = isRecruiter;
    }

    public boolean isSocial() {
        return isSocial;
    }

    public void setIsSocial(boolean isSocial) {
        this.isSocial = isSocial;
    }



    public float getAvgRating() {
        return avgRating;
    }

    /**
     * Stores the value as given; a NaN or negative rating is not rejected.
     */
    public void setAvgRating(float avgRating) {
        this.avgRating = avgRating;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public void setNoOfReviews(int noOfReviews) {
        this.noOfReviews = noOfReviews;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public boolean isHelper() {
        return isHelper;
    }

    public void setIsHelper(boolean isHelper) {
        this.isHelper = isHelper;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public String getSourceFileUri() {
        return sourceFileUri;
    }

    public void setSourceFileUri(String sourceFileUri) {
        this.sourceFileUri = sourceFileUri;
    }

    public String getPicUrl() {
        return pic_url;
    }

    public void setPicUrl(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getRelationRequestId() {
        return relationRequestId;
    }

    /**
     * Stored as a string with no parsing or validation.
     */
    public void setRelationRequestId(String relationRequestId) {
        this.relationRequestId = relationRequestId;
    }

    public String getRelationStatusId() {
        return relationStatusId;
    }

    public void setRelationStatusId(String relationStatusId) {
        this.relationStatusId = relationStatusId;
    }
}
