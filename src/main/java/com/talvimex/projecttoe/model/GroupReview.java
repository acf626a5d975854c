/*
 * A plain bean with one getter and one setter per field and no checks, so any value, null
 * included, is stored as given.
 */
package com.talvimex.projecttoe.model;

/**
 * A member's review of a group: text, a star rating and the server's running number and date.
 */
public class GroupReview {

    private String networkId;
    private String username;
    private String reviewContent;
    /**
     * The rating is a float, so fractional ratings such as 3.5 can be stored.
     */
    private float reviewRating;
    /**
     * The review number stays 0 until it is set.
     */
    private int reviewNo;
    /**
     * The date is kept as the text received, without being parsed.
     */
    private String reviewDate;

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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
