/*
 * Carries the on/off setting of six alert kinds, together with the string keys that name them.
 */
package com.talvimex.projecttoe.model;

/**
 * Holds the on/off state of each alert type.
 */
public class Alerts
{
    /**
     * The constant names and their values do not pair up word for word. Group_Broadcast_Alert
     * holds broadcast_post_alert, Broadcast_Alert holds admin_broadcast_alert, Join_Alert holds
     * someone_join_alert and Post_Alert holds someone_post_alert.
     */
    public static final String Group_Post_Alert = "group_post_alert";
    public static final String Group_Join_Alert = "group_join_alert";
    public static final String Group_Broadcast_Alert = "broadcast_post_alert";
    public static final String Broadcast_Alert = "admin_broadcast_alert";
    public static final String Join_Alert = "someone_join_alert";
    public static final String Post_Alert = "someone_post_alert";


    /**
     * Boxed Booleans, so each setting is null until its setter runs, and unboxing a null one into
     * a boolean throws NullPointerException.
     */
    private Boolean isSomeonePostAlertON;
    private Boolean isSomeoneJoinAlertON;
    private Boolean isAdminBroadcastAlertON;
    private Boolean isGroupBroadcastAlertON;
    private Boolean isGroupJoinAlertON;
    private Boolean isGroupPostAlertON;

    /**
     * Each getter returns the stored Boolean as is, null included, so callers need a null check
     * before using it in a condition.
     */
    public Boolean isSomeonePostAlertON()
    {
        return isSomeonePostAlertON;
    }

    public void setIsSomeonePostAlertON(Boolean isSomeonePostAlertON)
    {
        this.isSomeonePostAlertON = isSomeonePostAlertON;
    }

    public Boolean isSomeoneJoinAlertON()
    {
        return isSomeoneJoinAlertON;
    }

    public void setIsSomeoneJoinAlertON(Boolean isSomeoneJoinAlertON)
    {
        this.isSomeoneJoinAlertON = isSomeoneJoinAlertON;
    }

    public Boolean isAdminBroadcastAlertON()
    {
        return isAdminBroadcastAlertON;
    }

    public void setIsAdminBroadcastAlertON(Boolean isAdminBroadcastAlertON)
    {
        this.isAdminBroadcastAlertON = isAdminBroadcastAlertON;
    }

    public Boolean isGroupBroadcastAlertON()
    {
        return isGroupBroadcastAlertON;
    }

    public void setIsGroupBroadcastAlertON(Boolean isGroupBroadcastAlertON)
    {
        this.isGroupBroadcastAlertON = isGroupBroadcastAlertON;
    }

    public Boolean isGroupJoinAlertON()
    {
        return isGroupJoinAlertON;
    }

    public void setIsGroupJoinAlertON(Boolean isGroupJoinAlertON)
    {
        this.isGroupJoinAlertON = isGroupJoinAlertON;
    }

    public Boolean isGroupPostAlertON()
    {
        return isGroupPostAlertON;
    }

    public void setIsGroupPostAlertON(Boolean isGroupPostAlertON)
    {
        this.isGroupPostAlertON = isGroupPostAlertON;
    }
}
