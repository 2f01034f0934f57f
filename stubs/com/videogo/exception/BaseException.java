/*
 * Stand-in for BaseException of the EZVIZ open SDK (com.videogo), which no registry serves:
 * an error of the stand-in EZVIZ cloud, with its code.
 */
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
