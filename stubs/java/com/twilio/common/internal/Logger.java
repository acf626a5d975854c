// Stand-in for the Twilio common library's logger: writes to the Android log under the class name.
package com.twilio.common.internal;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void d(String message) {
        Log.d(tag, message);
    }
}
