/*
 * Carries one review as plain fields. The getters and setters do no checking, so empty text, a
 * repeated user name or any rating value passes through as given.
 */
package com.talvimex.projecttoe.model;

/**
 * A review that username wrote about friendUsername: text, a star rating and the server's id,
 * running number and date.
 */
public class UserReview {

    private String reviewID;
    private String username;
    private String friendUsername;
    private String reviewContent;
    /**
     * A float, the type RatingBar uses, so a half-star value such as 3.5 is kept exactly; no range
     * is enforced here.
     */
    private float reviewRating;
    private int reviewNo;
    /**
     * Kept as text. Utilities.getReviewFormattedDateTime accepts the yyyy-MM-dd HH:mm:ss form in
     * GMT and returns any other text unchanged.
     */
    private String reviewDate;

    public String getReviewID() {
        return reviewID;
    }

    public void setReviewID(String reviewID) {
        this.reviewID = reviewID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFriendUsername() {
        return friendUsername;
    }

    public void setFriendUsername(String friendUsername) {
        this.friendUsername = friendUsername;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public float getReviewRating() {
        return reviewRating;
    }

    public void setReviewRating(float reviewRating) {
        this.reviewRating = reviewRating;
    }

    public int getReviewNo() {
        return reviewNo;
    }

    public void setReviewNo(int reviewNo) {
        this.reviewNo = reviewNo;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }
}
