/*
 * Declares a key-value settings store: save any object under a key, read it back as a String,
 * boolean, int or long, remove one key, or clear data.
 */
package com.talvimex.projecttoe.util;

import android.content.Context;

public interface StorageUtilityInterface {

    /**
     * Interface fields are implicitly public static final, so implementers can use this key
     * unqualified.
     */
    String IS_REGISTERED_TO_PUSHBOTS = "IS_REGISTERED_TO_PUSHBOTS";

    void saveSetting(Context context, String string, Object object);

    String getSettingString(Context context, String string);

    boolean getSettingBoolean(Context context, String string, boolean defaultValue);

    int getSettingInteger(Context context, String string, int defaultValue);

    long getSettingLong(Context context, String string, long defaultValue);

    void removeSetting(Context context, String string);

    void clearAllData(Context context);

}
