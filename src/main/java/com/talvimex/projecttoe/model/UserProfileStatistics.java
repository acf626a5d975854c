/*
 * Holds three int counts for a profile: friends, posts and groups. Each is read and written
 * through a plain getter and setter with no range check.
 */
package com.talvimex.projecttoe.model;

/**
 * Counts shown on a profile.
 */
public class UserProfileStatistics {

    /**
     * An int field starts at 0, so a count that is never set reads as zero.
     */
    private int friendsCount;
    private int postsCount;
    private int supportGroupsCount;

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(int postsCount) {
        this.postsCount = postsCount;
    }

    public int getSupportGroupsCount() {
        return supportGroupsCount;
    }

    public void setSupportGroupsCount(int supportGroupsCount) {
        this.supportGroupsCount = supportGroupsCount;
    }
}
