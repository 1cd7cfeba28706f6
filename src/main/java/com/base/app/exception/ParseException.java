/*
 * Checked AppException subtype, built either empty or around a cause.
 */
package com.base.app.exception;

public class ParseException extends AppException {

    public ParseException() {
    }

    public ParseException(Throwable throwable) {
        super(throwable);
    }
}
