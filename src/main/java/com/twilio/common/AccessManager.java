/*
 * Wraps a native access-token object and passes its token events on to Java listeners. The
 * constructor loads the native library once per process, registers an optional listener and
 * creates the native object from the token. After that, the getters and updateToken hand
 * nativePointer to native calls until dispose releases it. Each listener is stored with a Handler
 * for the thread that added it, and onTokenUpdated, onTokenExpired and onError post each event to
 * every listener through that Handler. After dispose, every public method except dispose throws
 * through checkDisposed.
 */
package com.twilio.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twilio.common.internal.Logger;
import com.twilio.common.internal.NativeObject;
import com.twilio.common.internal.ReLinker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessManager extends NativeObject {
    private static final Logger logger = Logger.getLogger(AccessManager.class);

    /**
     * Static and volatile, so once any instance has loaded the library, later constructors on any
     * thread see true and skip the load.
     */
    private static volatile boolean libraryIsLoaded = false;

    /**
     * Maps each listener to the Handler its callbacks run on. A concurrent map lets callbacks
     * iterate while listeners are added or removed without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Listener, Handler> listenerMap;

    public AccessManager(Context context, String accessToken, Listener listener) {
        if (!libraryIsLoaded) {
            ReLinker.loadLibrary(context.getApplicationContext(), "twilio_common_android_so");
            libraryIsLoaded = true;
        }

        this.listenerMap = new ConcurrentHashMap<>();

        // ConcurrentHashMap rejects null keys, so this check lets the constructor accept a null
        // listener without throwing.
        if (listener != null) {
            addListener(listener);
        }

        // A null token becomes the empty string before it reaches native code; it is logged as an
        // error rather than thrown.
        if (accessToken == null) {
            logger.e("Token argument is null.");
            accessToken = "";
        }
        logger.d("Token received");

        nativePointer = nativeCreate(accessToken);
    }

    @Override
    public void dispose() {
        // Repeated calls do nothing. Zeroing the pointer and setting isDisposed make later public
        // calls fail in checkDisposed instead of passing a released handle to native code.
        if (!isDisposed) {
            nativeDispose(nativePointer);
            nativePointer = 0;
            isDisposed = true;
        }
    }


    public void updateToken(String accessToken) {
        checkDisposed();
        if (accessToken == null) {
            logger.e("Token is passed null");
            accessToken = "";
        }
        logger.d("Token received");

        nativeUpdateToken(nativePointer, accessToken);
    }

    public String getToken() {
        checkDisposed();
        return nativeGetToken(nativePointer);
    }

    public String getIdentity() {
        checkDisposed();
        return nativeGetIdentity(nativePointer);
    }

    public boolean isExpired() {
        checkDisposed();
        return this.nativeIsExpired(nativePointer);
    }

    public Date getExpirationDate() {
        checkDisposed();

        Double dateDouble = nativeGetTokenExpTime(nativePointer);
        // The native value is scaled by 1000 into the milliseconds that Date expects. For example,
        // 1.5 becomes 1500, and the long cast drops any smaller fraction.
        long dateLong = (long) (dateDouble.doubleValue() * 1000.0);

        return new Date(dateLong);
    }

    public ArrayList<Listener> getListeners() {
        checkDisposed();

        // Returns a new list of the current listeners, so changing that list does not change who
        // is registered.
        if (((AbstractMap) this.listenerMap).keySet() != null)
            return new ArrayList<Listener>(((AbstractMap) this.listenerMap).keySet());
        else
            return new ArrayList<>();
    }

    public void addListener(Listener listener) {
        checkDisposed();

        // The Handler is made on the caller's thread, so this listener's callbacks later run on
        // that thread's Looper, or on the main Looper if the caller has none. Adding the same
        // listener again replaces its Handler with one for the current thread.
        Handler handler = setupListenerHandler();
        logger.d("addListener");
        listenerMap.put(listener, handler);
    }

    public void removeListener(Listener listener) {
        checkDisposed();

        // Removing a listener that was never added leaves the map unchanged.
        logger.d("removeListener");
        ((AbstractMap) this.listenerMap).remove(listener);
    }

    // Invoked from native code
    private void onTokenUpdated(final String accessToken) {
        // Posts instead of calling directly, so listener work does not block the calling thread,
        // and each listener runs on the thread tied to its own Handler. Listeners receive only the
        // manager, so they read the new token through getToken.
        for (Map.Entry<Listener, Handler> entry : this.listenerMap.entrySet()) {
            final Listener listener = entry.getKey();
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("handleUpdateTokenEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            logger.d("handleUpdateTokenEvent calling listener");
                            listener.onTokenUpdated(AccessManager.this);
                        }
                    }
                });
            }
        }
    }

    private void onTokenExpired() {
        // Same dispatch as onTokenUpdated: onTokenExpired is posted to each listener on its own
        // Handler.
        for (Map.Entry<Listener, Handler> entry : this.listenerMap.entrySet()) {
            final Listener listener = entry.getKey();
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("handleTokenExpiredEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            logger.d("TwilioAccessManagerListener calling listener");
                            listener.onTokenExpired(AccessManager.this);
                        }
                    }
                });
            }
        }
    }

    private void onError(final String error) {
        // Each listener's onError is posted with the error text held in the final parameter.
        for (Map.Entry<Listener, Handler> entry : this.listenerMap.entrySet()) {
            final Listener listener = entry.getKey();
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("handleErrorEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            logger.d("handleErrorEvent calling listener");
                            listener.onError(AccessManager.this, error);
                        }
                    }
                });
            }
        }
    }

    private Handler setupListenerHandler() {
        Looper looper;
        Handler handler = null;
        // Prefers the calling thread's Looper. A thread without one falls back to the main Looper,
        // and the exception is reached only if both are null.
        if ((looper = Looper.myLooper()) != null) {
            handler = new Handler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new Handler(looper);
        }
        if (handler == null)
            throw new IllegalArgumentException("TwilioAccessManagerListener must have a Looper.");
        return handler;
    }

    private long getNativeHandle() {
        // Turns nativePointer into the handle value that sharedPtrShouldTransfer passes back to
        // native code together with the pointer.
        return nativeGetAccessManagerHandle(nativePointer);
    }

    private boolean sharedPtrShouldTransfer() {
        return nativeSharedPtrShouldTransfer(nativePointer, getNativeHandle());
    }

    private native long nativeCreate(String token);
    /**
     * The only static native method here; it takes the pointer as an argument instead of reaching
     * it through an instance.
     */
    private static native void nativeDispose(long nativePointer);
    private native long nativeGetAccessManagerHandle(long nativePointer);
    private native String nativeGetIdentity(long nativePointer);
    private native String nativeGetToken(long nativePointer);
    private native boolean nativeIsExpired(long nativePointer);
    private native double nativeGetTokenExpTime(long nativePointer);
    private native void nativeUpdateToken(long nativePointer, String token);
    private native boolean nativeSharedPtrShouldTransfer(long nativePointer, long accessManagerHandle);


    public interface Listener {

        /**
         * Called when the token has been updated.
         *
         * @param accessManager the access manager.
         */
        void onTokenUpdated(AccessManager accessManager);

        /**
         * Called when the stored token has expired.
         *
         * @param accessManager the access manager.
         */
        void onTokenExpired(AccessManager accessManager);

        /**
         * Called when an error is reported.
         *
         * @param accessManager the access manager.
         * @param error         the error
         */
        void onError(AccessManager accessManager, String error);
    }
}
