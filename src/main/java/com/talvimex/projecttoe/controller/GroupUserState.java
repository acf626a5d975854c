/*
 * Int flags that mark a group member as admin (1) or not admin (0).
 */
package com.talvimex.projecttoe.controller;

public class GroupUserState {
    public static final int Admin=1;
    public static final int NotAdmin=0;
}
