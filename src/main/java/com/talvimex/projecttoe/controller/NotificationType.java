/*
 * Int codes for notification kinds, covering friend requests, hugs, post comments, group events,
 * reviews, missed calls and badges.
 */
package com.talvimex.projecttoe.controller;

public class NotificationType {
    public static final int Add_Friend_Request = 1;
    public static final int Accept_Friend_Request = 2;
    public static final int Give_Hug =3;
    public static final int Add_Post_Comment=4;
    public static final int Owner_Post_Comment=5;
    public static final int Super_User_Post=6;
    public static final int Someone_Viewed_Your_Profile=7;
    public static final int Join_Small_Network=8;
    public static final int Network_Private_Post=9;
    public static final int SomeOne_Deleted_You=10;
    public static final int SomeOne_Blocked_You=11;
    public static final int NetworkAdmin_Accept_Join_Request=13;
    public static final int NetworkAdmin_Blocked_You=14;
    public static final int Someone_Request_JoinGroup=15;
    public static final int Became_Helper = 16;
    public static final int Earned_Helper_Badge = 17;
    public static final int Network_Review_Added = 18;
    public static final int NetworkAdmin_Broadcast_Post=19;
    public static final int Boost_Network = 20;
    /**
     * These are declared out of numeric order: 24 comes before 21 to 23, and no constant uses 12.
     * Check every value before adding a new code so it does not collide.
     */
    public static final int EARNED_AMBASSADOR_BADGE = 24;
    public static final int USER_Review_Added = 21;
    public static final int USER_MISSED_CALL = 22;
    public static final int EARNED_BADGE = 23;

}
