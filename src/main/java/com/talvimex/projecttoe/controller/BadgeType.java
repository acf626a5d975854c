/*
 * Int codes 1 to 11 for the badge kinds, from helper and social badges through premium and
 * ambassador. No constant uses 0.
 */
package com.talvimex.projecttoe.controller;

public class BadgeType {
    public static final int IS_HELPER = 1;
    public static final int SOCIAL = 2;
    public static final int GRATITUDE = 3;
    public static final int FRIENDSHIP = 4;
    public static final int HUGS = 5;
    public static final int LOYAL = 6;
    public static final int RECRUIT = 7;
    public static final int TRAINING = 8;
    public static final int LOCKED = 9;
    public static final int IS_PREMIUM = 10;
    public static final int AMBASSADOR = 11;
}
