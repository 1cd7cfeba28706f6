/*
 * Abstract JsonModel subtype that refuses JSONArray input: that parse overload always throws an
 * unchecked IllegalStateException naming the concrete class, never a ParseException.
 */
package com.base.app.request.model;

import com.base.app.exception.ParseException;

import java.util.Map;

import org.json.JSONArray;

public abstract class JsonArrayModel<D extends Object> extends JsonModel<D> {

    @Override
    public D parse(JSONArray json, Map<String, Object> customContext) throws ParseException {
        throw new IllegalStateException(String.format("attempt parse JSONArray with %s!!!!", getClass()));
    }
}
