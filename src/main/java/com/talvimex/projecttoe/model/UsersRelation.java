/*
 * Relation status codes, each given as a string and an int; each string is its int's decimal text,
 * except NoRelation, whose text is "null" against 0.
 */
package com.talvimex.projecttoe.model;

public class UsersRelation {
    public static final String NoRelation = "null";
    public static final int NoRelationInt = 0;

    public static final String PendingFriendRequest = "1";
    public static final int PendingFriendRequestInt = 1;

    /**
     * Owner-side variants are the negated codes: -1 against 1 here, and -5 against 5 for blocking.
     */
    public static final String PendingFriendRequestFromOwner = "-1";
    public static final int PendingFriendRequestFromOwnerInt = -1;

    public static final String FriendRequestAccepted = "2";
    public static final int FriendRequestAcceptedInt = 2;

    public static final String FriendRequestDeclined = "3";
    public static final int FriendRequestDeclinedInt = 3;

    public static final String FriendRequestDeleted = "4";
    public static final int FriendRequestDeletedInt = 4;

    public static final String Block = "5";
    public static final int BlockInt = 5;

    public static final String BlockFromOwner = "-5";
    public static final int BlockFromOwnerInt = -5;
}
