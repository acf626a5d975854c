/*
 * Int option indices for conversation actions: delete, leave, and view contact.
 */
package com.talvimex.projecttoe.controller;

public class ConversationOptions {
    public static final int Delete = 0;
    public static final int LeaveConversation = 0;
    public static final int ViewContact = 1;
}
