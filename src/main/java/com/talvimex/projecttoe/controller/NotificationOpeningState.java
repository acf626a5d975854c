/*
 * Int flags for whether a notification was opened (1) or not (0).
 */
package com.talvimex.projecttoe.controller;

public class NotificationOpeningState {
    public static final int NotOpened = 0;
    public static final int Opened = 1;
}
