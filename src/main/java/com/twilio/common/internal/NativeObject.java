/*
 * Base for Java objects that hold a native resource through nativePointer. Subclasses implement
 * dispose and guard their calls with checkDisposed. If an object is garbage collected without
 * dispose, finalize only logs an error and frees nothing itself.
 */
package com.twilio.common.internal;

public abstract class NativeObject {
    private static final Logger logger = Logger.getLogger(NativeObject.class);

    protected long nativePointer = 0;
    protected boolean isDisposed = false;

    @Override
    protected synchronized void finalize() throws Throwable {
        // Any exception raised during this check is logged, and super.finalize still runs.
        try {
            if (!isDisposed) {
                String className = getClass().getCanonicalName();
                logger.e(className+" instance garbage collected without calling dispose(). This could cause memory leaks");
            }
        } catch (Exception e) {
            String className = getClass().getCanonicalName();
            logger.e("Error occurred while finalizing " + className + " instance");
        }

        super.finalize();
    }

    protected void checkDisposed() {
        if (isDisposed) {
            String className = getClass().getCanonicalName();
            // An unchecked exception, so callers need no throws clause; the message names the
            // concrete subclass.
            throw new RuntimeException(className+" instance has been disposed!");
        }
    }

    public abstract void dispose();
}
