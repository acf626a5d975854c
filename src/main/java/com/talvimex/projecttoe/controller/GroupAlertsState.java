/*
 * String alert-type keys for group post, group join and broadcast post alerts, plus the String
 * values "0" for off and "1" for on.
 */
package com.talvimex.projecttoe.controller;

public class GroupAlertsState {
    public static final String postAlert="group_post_alert";
    public static final String joinAlert="group_join_alert";
    public static final String BroadcastAlert="broadcast_post_alert";


    public static final String bttnOff="0";
    public static final String bttnOn="1";
}
