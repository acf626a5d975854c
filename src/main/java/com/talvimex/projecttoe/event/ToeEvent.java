package com.talvimex.projecttoe.event;

/**
 * One message on the Otto bus: what happened, its payload (may be null) and, for failures, the
 * exception that caused it.
 */
public class ToeEvent<T> {

    private final EventType type;
    private final T data;
    private final Exception exception;

    /**
     * The message argument is part of the call shape only: every poster passes null and nothing
     * reads it back.
     */
    public ToeEvent(EventType type, T data, String message) {
        this(type, data, message, null);
    }

    public ToeEvent(EventType type, T data, String message, Exception exception) {
        this.type = type;
        this.data = data;
        this.exception = exception;
    }

    public EventType getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /**
     * Null for events that do not report a failure.
     */
    public Exception getException() {
        return exception;
    }
}
