/*
 * Error kinds carried by ToeException and tested with its isErrorOf method.
 */
package com.talvimex.projecttoe.controller;

public enum  ToeError {
    UnSubscripedUser,
    UnActiveatedAccount,
    ServerError,
    UploadImageForNetwork
}
