/*
 * Stores and reads simple settings in one private SharedPreferences file named by PREFS_NAME,
 * behind StorageUtilityInterface. Callers get a single shared instance from getInstance. It keeps
 * no state of its own, so every method takes a Context and looks the file up again by name. Writes
 * go through an Editor and apply, and the typed getters read values back with a default the caller
 * supplies.
 */
package com.talvimex.projecttoe.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtility implements StorageUtilityInterface {

    public static final String PREFS_NAME = "TOEPrefs";
    private static SharedPrefUtility instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SharedPrefUtility getInstance() {

        if (instance == null) {
            instance = new SharedPrefUtility();
        }
        return instance;
    }

    @Override
    public void saveSetting(Context context, String tag, Object object) {

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        // Picks the Editor method by runtime type. A value of any other type, or null, adds
        // nothing, but apply still runs. For example, a Long 5L goes to putLong, while a Double is
        // ignored.
        if (object instanceof String)
            editor.putString(tag, object.toString());
        else if (object instanceof Boolean)
            editor.putBoolean(tag, (Boolean) object);
        else if (object instanceof Integer)
            editor.putInt(tag, (Integer) object);
        else if (object instanceof Long)
            editor.putLong(tag, (Long) object);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        editor.apply();

    }


    @Override
    public String getSettingString(Context context, String string) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns null when the key is absent, unlike the other getters, which take a default.
        return settings.getString(string, null);

    }

    @Override
    public boolean getSettingBoolean(Context context, String string, boolean defaultValue) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(string, defaultValue);

    }

    @Override
    public int getSettingInteger(Context context, String string, int defaultValue) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(string, defaultValue);

    }

    @Override
    public long getSettingLong(Context context, String string, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getLong(string, defaultValue);
    }

    @Override
    public void removeSetting(Context context, String string) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(string);
        editor.apply();

    }

    @Override
    public void clearAllData(Context context) {

        // Removes only the IS_REGISTERED_TO_PUSHBOTS key; other keys saved through saveSetting
        // stay in place.
        removeSetting(context, IS_REGISTERED_TO_PUSHBOTS);

    }
}
