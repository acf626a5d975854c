/*
 * Int codes for public (0) and private (1) groups, and a HelperMode value of 1.
 */
package com.talvimex.projecttoe.controller;

public class GroupType {
    public static final int Public_Group = 0;
    public static final int Private_Group = 1;
    public static final int HelperMode = 1;
}
