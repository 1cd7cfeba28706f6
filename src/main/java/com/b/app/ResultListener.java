/*
 * Receives a request's outcome: parsed data, a server-reported error, or another failure.
 */
package com.b.app;

import com.base.app.exception.ServerException;

public interface ResultListener<D> {
    void onRequestError(ServerException error);
    void onResponse(D response);
    void onFailure(Throwable error);
}
