/*
 * Maps the five tab indices 0 to 4 to localized strings from Android resources: statusString picks
 * a tab_status_ string and aliasString picks a tab_alias_ string. Both throw
 * IllegalArgumentException for any other int.
 */
package com.talvimex.projecttoe.controller;

import android.content.Context;

public class TabState {
    public  static final int NewsFeed=0;
    public  static final int Groups=1;
    public  static final int Requests=2;
    public  static final int Chats=3;
    public  static final int Notifications=4;


    /**
     * Resolves the string through Context.getString, so the text follows the app's resources for
     * the current locale. For example, promoState 1 (Groups) yields R.string.tab_status_groups.
     */
    public static String statusString(Context context, int promoState) {
        String result;
        switch (promoState) {
            case NewsFeed:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_status_newsFeed);
                break;
            case Groups:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_status_groups);
                break;
            case Requests:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_status_requests);
                break;
            case Chats:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_status_chats);
                break;
            case Notifications:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_status_notifications);
                break;
            // Any value outside 0 to 4, such as 5 or -1, throws here instead of returning null.
            default:
                throw new IllegalArgumentException("unknown status");
        }
        return result;
    }
    /**
     * Uses the same index mapping as statusString, but with alias resources. Chats (3) resolves to
     * tab_alias_contacts and Requests (2) to tab_alias_request, whose names differ from the
     * constants.
     */
    public static String aliasString(Context context, int promoState) {
        String result;
        switch (promoState) {
            case NewsFeed:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_alias_newsFeed);
                break;
            case Groups:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_alias_groups);
                break;
            case Requests:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_alias_request);
                break;
            case Chats:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_alias_contacts);
                break;
            case Notifications:
                result = context.getString(com.talvimex.projecttoe.R.string.tab_alias_notification);
                break;
            default:
                throw new IllegalArgumentException("unknown status");
        }
        return result;
    }
    }
