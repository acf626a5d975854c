/*
 * Int codes for join state (0 or 1), and for supported versus recommended groups, which reuse 0
 * and 1.
 */
package com.talvimex.projecttoe.controller;

public class GroupState {
    public static final int Not_Joined = 0;
    public static final int Is_Joined = 1;
    public static final int Supported_Group = 0;
    public static final int Recommended_Group = 1;
}
