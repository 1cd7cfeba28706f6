package com.b.app.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.b.app.AppLog;
import com.b.app.ResultListener;
import com.base.app.exception.ServerException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all network requests.
 * 
 * @param <D> The type of data this request was expecting to be returned in {@link ResultListener}.
 * @param <R> The raw response type handed to the parser
 */
public abstract class Request<D, R> {

	private final AppLog.MarkerLog markerLog;
	private final Uri url;
	private final ResponseParser<D, R> parser;
	private final ResultListener<D> listener;
	private boolean shouldCache;
	private volatile boolean canceled;
	private boolean delivered;
	private long startTime;
	private Map<String, String> parameters;
	private okhttp3.Call call;
	private File cacheFile;	//cache to this file
	private String cacheName;	 //cache file name
	private String cacheKey;	//what am cache this data

	protected Request(Uri url, ResponseParser<D, R> parser, ResultListener<D> listener) {
		this.url = url;
		this.parser = parser;
		this.listener = listener;
		this.shouldCache = true;
		this.canceled = false;
		this.delivered = false;
		this.startTime = 0;
		this.parameters = new HashMap<>();
		this.markerLog = AppLog.MarkerLog.enabled ? new AppLog.MarkerLog() : null;
	}

	/**
	 * Keys and values are URL-encoded in paramsEncoding and joined as "k=v&" with a trailing '&';
	 * {a=1,b=2} gives "a=1&b=2&" in the order of the map.
	 */
	public static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				AppLog.log("postParams : %s = %s", entry.getKey(), entry.getValue());
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException(String.format("encoding not supported:%s", paramsEncoding), uee);
		}
	}

	public void markDelivered() {
		delivered = true;
	}

	/**
	 * Deliver return data in {@link ResultListener}.
	 *
	 * @param response result data
	 * @param error Throwable
	 */
	public void deliverResponse(D response, Throwable error) {
		if (listener != null) {
			// A non-null response wins even if an error is also passed; a null response with a
			// ServerException goes to onRequestError, any other error, including null, to
			// onFailure.
			if (response != null) {
				listener.onResponse(response);
			} else {
				if (error instanceof ServerException) {
					listener.onRequestError((ServerException) error);
				} else {
					listener.onFailure(error);
				}
			}
		}
	}

	public void addMarker(String tag) {
		// Elapsed time is measured from the first marker, which the queue adds when the request
		// starts, so startTime stays 0 only if no marker was added.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		if (AppLog.MarkerLog.enabled) {
			markerLog.add(tag, Thread.currentThread().getId());
		}
	}

	public void setCall(okhttp3.Call call) {
		this.call = call;
	}

	public final void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

	public void finish(final String tag) {
		// Without marker logging only requests that took 3 s or more since their first marker are
		// logged.
		if (!AppLog.MarkerLog.enabled) {
			long finishTime = System.currentTimeMillis();
			long elapsedTime = finishTime - startTime;
			if (elapsedTime >= 3000) {// 3s
				AppLog.log("%d ms: %s", elapsedTime, toString());
			}
		} else {
            final long threadId = Thread.currentThread().getId();
            // The marker log is only touched on the main thread; calls from other threads are
            // posted there and return early.
            if (Looper.myLooper() != Looper.getMainLooper()) {
				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        markerLog.add(tag, threadId);
                        markerLog.finish(Request.this.toString());
                    }
                });
                return;
            }

			markerLog.add(tag, threadId);
			markerLog.finish(toString());
        }
	}

	public final boolean getShouldCache() {
        return shouldCache;
    }

	/**
	 * Returns true if this request has been canceled.
	 */
    public boolean isCanceled() {
        return canceled;
    }

	public Uri getUrl() {
        return url;
    }

	public String getUrlString() {
		return getUrl().toString();
	}

	protected Map<String, String> getParams() {
		return parameters;
	}

	protected String getParamsEncoding() {
		return "UTF-8";
	}

	public byte[] getBody() {
		Map<String, String> params = getParams();
		// A null or empty parameter map yields a null body rather than an empty array.
		if (params != null && params.size() > 0) {
			return encodeParameters(params, getParamsEncoding());
		}
		return null;
	}

	/**
	 * The charset must match getParamsEncoding, which is also used to encode the body.
	 */
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	protected Map<String, String> getHeaders() {
		return new HashMap<>();
	}

	final ResponseParser<D, R> getParser() {
		return parser;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public File getCacheFile() {
		return cacheFile;
	}

	public String getCacheName() {
		return cacheName;
	}
}
