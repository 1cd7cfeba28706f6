/*
 * Checked exception holding a code, a sub-code, a copied data map and its own message. getMessage
 * returns that message instead of the detail message given to the superclass, so the empty
 * constructor yields null.
 */
package com.base.app.exception;

import java.util.HashMap;
import java.util.Map;

public class ServerException extends AppException {

    public ServerException() {
    }

    public ServerException(String detailMessage, int code, int subCode, String message, Map<String, Object> data) {
        super(detailMessage);
        this.data = new HashMap<>();
        this.code = code;
        // Copying keeps later changes to the caller's map out of this exception; a null map makes
        // putAll throw NullPointerException.
        this.data.putAll(data);
        this.subCode = subCode;
        this.message = message;

    }

    private int code;
    private int subCode;
    private Map<String, Object> data;
    private String message;

    @Override
    public String getMessage() {
        return message;
    }
}
