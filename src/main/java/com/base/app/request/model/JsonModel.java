package com.base.app.request.model;

import com.b.app.request.ResponseParser;
import com.base.app.exception.AppException;
import com.base.app.exception.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * Reads a response body as JSON and hands an object or an array to the matching parse method;
 * a body that is not JSON is a ParseException holding the cause.
 */
public abstract class JsonModel<D extends Object> implements ResponseParser<D, Response> {

    @Override
    public D parse(Response response, Map<String, Object> customContext) throws AppException {
        try {
            String body = response.body().string().trim();
            if (body.startsWith("[")) {
                return parse(new JSONArray(body), customContext);
            }
            return parse(new JSONObject(body), customContext);
        } catch (IOException | JSONException e) {
            throw new ParseException(e);
        }
    }

    public abstract D parse(JSONObject json, Map<String, Object> customContext) throws AppException;

    public abstract D parse(JSONArray json, Map<String, Object> customContext) throws AppException;
}
