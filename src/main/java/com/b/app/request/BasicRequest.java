package com.b.app.request;

import android.net.Uri;

import com.b.app.ResultListener;

import java.util.Collections;
import java.util.Map;

import okhttp3.Response;

/**
 * Request whose raw {@code okhttp3.Response} result is turned into data by the given {@link ResponseParser}
 * and handed to the {@link ResultListener}.
 */
public class BasicRequest<D> extends Request<D, Response> {

	public BasicRequest(Uri url, ResponseParser<D, Response> parser, ResultListener<D> listener) {
		super(url, parser, listener);
	}

	/**
	 * Returns an immutable map, so callers cannot add headers to it.
	 */
	@Override
	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}
}
