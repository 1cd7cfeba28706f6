package com.b.app.request;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Delivers responses and errors.
 */
public class ExecutorDelivery implements ResponseDelivery {

	private int counter = 0;

	public ExecutorDelivery(final Handler handler) {
		// Make an Executor that just wraps the handler.
		mainExecutor = new Executor() {
			@Override
			public void execute(Runnable command) {
				// Every delivery runs on the thread of the given handler.
				handler.post(command);
			}
		};
	}

	private final Executor mainExecutor;

    @Override
	public <D, R> void deliver(Request<D, R> request, D response, Throwable error) {
        postResponse(request, response, error, null);
	}

	public <D, R> void postResponse(Request<D, R> request, D data,
									Throwable error, Runnable runnable) {
		// The request is marked delivered before the post, while the listener runs later on the
		// handler thread.
		request.markDelivered();
		request.addMarker("post-response");
		mainExecutor.execute(new DeliveryRunnable(request, data, error, runnable));
	}

	/**
	 * A Runnable used for delivering network responses to in {@link com.b.app.ResultListener}.
	 */
	@SuppressWarnings("rawtypes")
	private class DeliveryRunnable implements Runnable {
		private final Request request;
		private final Object response;
		private final Throwable error;
		private final Runnable runnable;

		public DeliveryRunnable(Request request, Object response, Throwable error, Runnable runnable) {
			this.request = request;
			this.response = response;
			this.error = error;
			this.runnable = runnable;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// If this request has canceled, finish it and don't deliver.
			if (request.isCanceled()) {
				request.finish("canceled-at-delivery");
				return;
			}

			// Deliver a response or error.
			try{
				request.deliverResponse(response, error);
			} finally{
				request.finish("done");
			}

			// If we have been provided a post-delivery runnable, run it.
			if (runnable != null) {
				runnable.run();
			}
		}
	}
}
