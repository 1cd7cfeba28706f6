/*
 * Turns a raw response plus caller context into data, or throws AppException.
 */
package com.b.app.request;

import com.base.app.exception.AppException;

import java.util.Map;

public interface ResponseParser<D, R> {
	D parse(final R response, final Map<String, Object> customContext) throws AppException;
}
