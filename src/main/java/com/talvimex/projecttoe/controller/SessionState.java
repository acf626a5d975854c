/*
 * Two-value enum for whether the session is logged out or logged in. It is read and set through
 * IToeController's sessionState and updateSessionState.
 */
package com.talvimex.projecttoe.controller;

public enum  SessionState {
    LoggedOut,
    LoggedIn
}
