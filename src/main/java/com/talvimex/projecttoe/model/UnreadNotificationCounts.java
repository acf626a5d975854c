/*
 * Serializable holder of three public unread counters, each starting at zero.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;

public class UnreadNotificationCounts implements Serializable {

    public int unreadFriendRequests = 0;
    public int unreadMessages = 0;
    public int unreadConversations = 0;
}
