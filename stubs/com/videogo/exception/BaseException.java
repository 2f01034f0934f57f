/*
 * Stand-in for BaseException of the EZVIZ open SDK (com.videogo), which no registry serves:
 * an error of the stand-in EZVIZ cloud.
 */
package com.videogo.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
