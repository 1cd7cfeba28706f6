/*
 * Result listener whose three callbacks do nothing, usable wherever a listener is required but the
 * outcome is ignored.
 */
package com.b.app.request;

import com.b.app.ResultListener;
import com.base.app.exception.ServerException;

public class EmptyResponseListener<D> implements ResultListener<D> {
    @Override
    public void onRequestError(ServerException error) {
    }

    @Override
    public void onResponse(D response) {
    }

    @Override
    public void onFailure(Throwable error) {
    }
}
