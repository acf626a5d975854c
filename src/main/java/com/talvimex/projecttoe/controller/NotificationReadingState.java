/*
 * Int flags for whether a notification was read (1) or not (0).
 */
package com.talvimex.projecttoe.controller;

public class NotificationReadingState {
    public static final int NotRead = 0;
    public static final int Read = 1;
}
