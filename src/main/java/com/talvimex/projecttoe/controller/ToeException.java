/*
 * Checked exception that pairs a message with a ToeError kind and, optionally, an extra String
 * result.
 */
package com.talvimex.projecttoe.controller;

public class ToeException extends Exception{
    private ToeError error;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String extraResult;



    public ToeException(String detailMessage, ToeError error) {
        super(detailMessage);
        this.error = error;
    }

    public ToeException(String detailMessage,ToeError error, String returnStringResult) {
        super(detailMessage);
        this.error=error;
        extraResult=returnStringResult;
    }

    /**
     * Returns false whenever no kind was set, even when the argument is also null.
     */
    public boolean isErrorOf(ToeError error){
        return this.error != null && this.error == error;
    }

    public String getExtraResult() {
        return extraResult;
    }
}
