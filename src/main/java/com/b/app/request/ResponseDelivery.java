package com.b.app.request;

/**
 * Interface for delivering parsed responses.
 */
public interface ResponseDelivery {

	/**
     * Delivers a parsed response or an error.
     */
	<D, R> void deliver(final Request<D, R> request, final D response, final Throwable error);
}
