/*
 * Describes one member of a network: id, name, timestamp, profile picture, friendship status,
 * admin and owner roles, and block and flag states, together with the string keys and codes used
 * with them.
 */
package com.talvimex.projecttoe.model;

public class NetworkUser
{

    public static final String IS_BLOCKED = "is_blocked";
    public static final String STATUS_ID = "status_id";

    /**
     * "1" marks a blocked user; the admin codes below use "0" for not admin and "1" for admin.
     */
    public static final String BLOCKED_STATE = "1";

    public static final String IS_FLAGGED = "is_flagged";
    public static final String IS_NOT_ADMIN_STATE = "0";
    public static final String IS_ADMIN_STATE = "1";

    public static final String LAST_ID = "last_id";
    public static final String FIRST_ID = "first_id";
    public static final String ID = "id";
    public static final String IS_ADMIN = "is_admin";
    public static final String IS_OWNER = "is_owner";
    public static final String USERNAME = "username";

    /**
     * DATE names the timestamp key, and the date field keeps that value as text.
     */
    public static final String DATE = "timestamp";

    /**
     * The key is profile_pic_url, while the field is profile_pic.
     */
    public static final String PROFILE_PIC = "profile_pic_url";

    public static final String SEARCH_USERNAME =  "search_username";

    public static final String NETWORK_ID =  "network_id";
    public static final String IMAGE =  "image";

    /**
     * Here START holds start and OFFSET holds offset, two separate keys, unlike Network, where
     * both hold start.
     */
    public static final String START =  "start";
    public static final String LIMIT =  "limit";
    public static final String SEARCH_TERM =  "search_term";

    public static final String GET_ADMINS = "get_admins";
    public static final String OFFSET =  "offset";
    public static final String LOGGED_IN_USERNAME = "logged_in_username";
    public static final String FRIENDSHIP_STATUS = "friendship_status";

    private String id;
    private String userName;
    private String date;


    /**
     * An int that defaults to 0; this class defines no codes for its values.
     */
    private int friendshipStatus;
    private boolean isAdmin;
    private boolean isOwner;
    private boolean isBlocked;

    private boolean isFlagged;




    private String profile_pic;

    public int getFriendshipStatus()
    {
        return friendshipStatus;
    }

    public void setFriendshipStatus(int status)
    {
        this.friendshipStatus = status;
    }

    public boolean getIsBlocked()
    {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked)
    {
        this.isBlocked = isBlocked;
    }

    /**
     * isFlagged uses an is name, while the other flags use getIs names.
     */
    public boolean isFlagged()
    {
        return isFlagged;
    }

    public void setIsFlagged(boolean flagged)
    {
        isFlagged = flagged;
    }

    public boolean getIsAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    public boolean getIsOwner()
    {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner)
    {
        this.isOwner = isOwner;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getProfilePic()
    {
        return profile_pic;
    }

    public void setProfilePic(String profile_pic)
    {
        this.profile_pic = profile_pic;
    }
}
