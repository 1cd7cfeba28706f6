/*
 * Checked base exception whose four constructors pass an optional detail message and cause
 * straight to Exception.
 */
package com.base.app.exception;

public class AppException extends Exception {

    public AppException() {
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }
}
