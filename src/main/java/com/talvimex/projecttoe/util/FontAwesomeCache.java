/*
 * Lazily loads the icon font from the app's assets on first call, then returns that same Typeface
 * on every later call.
 */
package com.talvimex.projecttoe.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesomeCache {

    private static Typeface theTypeface;

    public static Typeface getTypeface(Context context) {
        if (theTypeface == null) {
            theTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        }
        return theTypeface;
    }
}
