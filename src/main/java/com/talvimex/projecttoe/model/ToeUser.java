/*
 * Holds a member's account, profile and setting fields as plain values with getters and setters
 * that do no checking. Some yes-or-no values are kept as strings, such as isReceiveUpdates and
 * isChatAvailable. Others are booleans, which start false until a setter runs. getUserId returns
 * userName instead of any id held by the Identity base class. The updates, repeat and views fields
 * are what Utilities.setAliasViews saves and Utilities.checkForUpdates later reads.
 */
package com.talvimex.projecttoe.model;

import android.graphics.drawable.Drawable;

import com.layer.sdk.messaging.Identity;

/**
 * The signed-in user or another member as the server describes them. As a Layer Identity its user
 * id is the user name, which is also the name used for Layer conversations and Twilio calls, so
 * two ToeUsers are equal when their user names are.
 */
public class ToeUser extends Identity {

    private String userName;
    private String accessToken;
    private String alias;
    private String email;
    /**
     * The MD5 of the password, never the password itself.
     */
    private String password;
    private String passwordConfirmation;
    private String serialNo;
    /**
     * Kept as a string, unlike the boolean flags further down; no conversion to or from a boolean
     * happens here.
     */
    private String isReceiveUpdates;
    private String firstName;
    private String lastName;
    private String city;
    private String state;
    private String country;
    private String phoneNumber;
    private String emailChanges;
    private String profilePicUrl;
    /**
     * Ids of the groups the user has joined, joined by commas.
     */
    private String supportGroupsIds;
    /**
     * These boolean getters are named isX while their setters are named setIsX, e.g. isFlagged and
     * setIsFlagged.
     */
    private boolean isFlagged;
    private boolean isFriendRequest;
    private boolean isModerator;
    private boolean isPremium;
    private String creationDate;
    private String gender;
    private String birthday;
    private String isChatAvailable;
    private String availableTimeslots;
    private String timezone;
    private String iPAddress;
    private boolean isActive;
    private boolean isBanned;
    private boolean isReengagePromo;
    private boolean isActivationFollowup;
    private Drawable avatarDrawable;
    /**
     * The update notice settings that set_user_alias returns; see Utilities.setAliasViews.
     */
    private String updates;
    /**
     * Utilities.checkForUpdates compares this by exact string equality with "1". For example,
     * "true" or " 1" both count as show-once, and so does null.
     */
    private String repeat;
    /**
     * Utilities.checkForUpdates splits this on "," without trimming. With "home, feed", the alias
     * "feed" does not match because the part is " feed".
     */
    private String views;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirmation() {
        return passwordConfirmation;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getIsReceiveUpdates() {
        return isReceiveUpdates;
    }

    public void setIsReceiveUpdates(String isReceiveUpdates) {
        this.isReceiveUpdates = isReceiveUpdates;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailChanges() {
        return emailChanges;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getSupportGroupsIds() {
        return supportGroupsIds;
    }

    public void setSupportGroupsIds(String supportGroupsIds) {
        this.supportGroupsIds = supportGroupsIds;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setIsFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean isFriendRequest() {
        return isFriendRequest;
    }

    public void setIsFriendRequest(boolean isFriendRequest) {
        this.isFriendRequest = isFriendRequest;
    }

    public boolean isModerator() {
        return isModerator;
    }

    public void setIsModerator(boolean isModerator) {
        this.isModerator = isModerator;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIsChatAvailable(String isChatAvailable) {
        this.isChatAvailable = isChatAvailable;
    }

    public void setAvailableTimeslots(String availableTimeslots) {
        this.availableTimeslots = availableTimeslots;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setiPAddress(String iPAddress) {
        this.iPAddress = iPAddress;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsBanned(boolean isBanned) {
        this.isBanned = isBanned;
    }

    public void setIsReengagePromo(boolean isReengagePromo) {
        this.isReengagePromo = isReengagePromo;
    }

    public void setIsActivationFollowup(boolean isActivationFollowup) {
        this.isActivationFollowup = isActivationFollowup;
    }

    public void setAvatarDrawable(Drawable avatarDrawable) {
        this.avatarDrawable = avatarDrawable;
    }

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * Returns userName, so a later setUserName changes the id reported here. The id is null until
     * userName is set.
     */
    @Override
    public String getUserId() {
        return userName;
    }
}
