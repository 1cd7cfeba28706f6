/*
 * Bitmap request parsed from a raw OkHttp response, exposing maximum width, height and decode
 * config; the protected constructor gives null url, parser and listener.
 */
package com.b.app.request;

import android.graphics.Bitmap;

import okhttp3.Response;

public class ImageRequest extends Request<Bitmap, Response> {

	private int maxWidth;
	private int maxHeight;
	private Bitmap.Config decodeConfig;

	@Override
	public String getUrlString() {
		return getUrl().toString();
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public Bitmap.Config getDecodeConfig() {
		return decodeConfig;
	}

	/**
	 * dummy constructor in order to make Request instance(for empty url).
     */
	protected ImageRequest() {
		// With a null listener, Request.deliverResponse delivers nothing.
		super(null, null, null);
	}
}
