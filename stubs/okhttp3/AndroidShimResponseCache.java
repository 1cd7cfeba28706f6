/*
 * Stand-in for OkHttp's Android shim response cache (its 3.x module is not served): only what
 * com.base.app.request.cache.HttpCache calls. The real caching is done by the okhttp3.Cache it
 * holds, which the app's OkHttp client uses; java.net callers get nothing cached through it.
 */
package okhttp3;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class AndroidShimResponseCache {
    private final Cache delegate;

    private AndroidShimResponseCache(Cache delegate) {
        this.delegate = delegate;
    }

    public static AndroidShimResponseCache create(File directory, long maxSize) {
        return new AndroidShimResponseCache(new Cache(directory, maxSize));
    }

    /** Whether this open cache already lives in that folder with that size. */
    public boolean isEquivalent(File directory, long maxSize) {
        return !delegate.isClosed() && delegate.directory().equals(directory) && delegate.maxSize() == maxSize;
    }

    public Cache getCache() {
        return delegate;
    }

    public void close() throws IOException {
        delegate.close();
    }

    public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) {
        return null;
    }

    public CacheRequest put(URI uri, URLConnection urlConnection) {
        return null;
    }
}
