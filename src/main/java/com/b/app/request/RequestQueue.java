/*
 * Turns the app's Request objects into OkHttp calls, runs them asynchronously and passes each
 * result or error to a ResponseDelivery built on the given Handler. create builds the client, with
 * an HttpCache disk cache when one can be installed. add copies the URL, headers and optional body
 * into an OkHttp request, picks the cache policy and enqueues the call. A network failure reaches
 * delivery as an IOException with null data; a response goes through the request's parser, is
 * closed, and its data or AppException is delivered, with markers added at each step.
 */
package com.b.app.request;

import android.content.Context;
import android.os.Handler;

import com.b.app.AppLog;
import com.base.app.exception.AppException;
import com.base.app.request.cache.HttpCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs requests on OkHttp's threads, caches through HttpCache, and delivers each outcome on the
 * handler's thread.
 */
public class RequestQueue {

    private final OkHttpClient client;
    private final ResponseDelivery delivery;
    /**
     * Null when installing failed; add then marks every request no-cache and no-store.
     */
    private final HttpCache httpCache;

    private RequestQueue(OkHttpClient client, ResponseDelivery delivery, HttpCache httpCache) {
        this.client = client;
        this.delivery = delivery;
        this.httpCache = httpCache;
    }

    /**
     * Installs HttpCache in the app's cache folder for the given URL prefixes; without it the
     * queue runs uncached. Only URLs under those prefixes are read from or stored in the cache.
     */
    public static RequestQueue create(Context context, Handler handler, int diskCacheSize, Set<String> cacheHosts) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Stays null if install throws, so the queue is still built, only without caching.
        HttpCache httpCache = null;
        try {
            httpCache = HttpCache.install(new File(context.getCacheDir(), "http"), diskCacheSize, cacheHosts);
            // OkHttp's Cache from HttpCache stores the responses; the isCacheable check in add
            // decides which requests may use it.
            builder.cache(httpCache.getCache());
        } catch (IOException e) {
            AppLog.log(e, "RequestQueue => no http cache: ");
        }
        return new RequestQueue(builder.build(), new ExecutorDelivery(handler), httpCache);
    }

    public <D> void add(final Request<D, Response> request) {
        request.addMarker("add-to-queue");
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, which leaves add before
        // any call is made.
        HttpUrl url = HttpUrl.get(request.getUrlString());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // With no body the builder keeps its default GET; a body makes it a POST with the
        // request's own content type.
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
        }
        // Any one of three cases turns caching off: the request opted out, no cache is installed,
        // or the URL is not under a cache prefix. The response is then neither read from nor
        // written to the cache.
        if (!request.getShouldCache() || httpCache == null || !httpCache.isCacheable(url.uri())) {
            builder.cacheControl(new CacheControl.Builder().noCache().noStore().build());
        }
        Call call = client.newCall(builder.build());
        // The request is given its call before enqueueing, so it holds the call even if the
        // callback fires at once.
        request.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                request.addMarker("network-error");
                // Network failures carry null data and the IOException as the error.
                delivery.deliver(request, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                request.addMarker("network-complete");
                D data = null;
                AppException error = null;
                try {
                    // Each response gets a new, empty context map for the parser.
                    Map<String, Object> context = new HashMap<>();
                    data = request.getParser().parse(response, context);
                } catch (AppException e) {
                    error = e;
                } finally {
                    // Closed in finally, so the body is released whether the parse returned or
                    // threw.
                    response.close();
                }
                request.addMarker("parse-complete");
                delivery.deliver(request, data, error);
            }
        });
    }
}
