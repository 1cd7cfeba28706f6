/*
 * Acts as the process-wide java.net ResponseCache. It forwards get and put to an okhttp
 * AndroidShimResponseCache only for URIs starting with a configured prefix, and returns null for
 * every other URI so those requests skip the cache. install replaces the default under a class
 * lock, reusing the installed instance when its directory and size match and otherwise closing it
 * first.
 */
package com.base.app.request.cache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.AndroidShimResponseCache;
import okhttp3.Cache;

public final class HttpCache extends ResponseCache implements Closeable {
  private AndroidShimResponseCache cache;
  private final Set<String> urlPrefixes;

  private HttpCache(AndroidShimResponseCache cache, Set<String> urlPrefixes) {
    this.cache = cache;
    this.urlPrefixes = urlPrefixes;
  }

  /**
   * @return null if there is no HttpCache installed.
   */
  public static HttpCache getInstalled() {
    ResponseCache result = ResponseCache.getDefault();
    // Null both when no default is set and when the default is some other ResponseCache.
    return result instanceof HttpCache ? (HttpCache) result : null;
  }

  /**
   * @param urlPrefixes URL prefixes the cache should work with.
   */
  public static synchronized HttpCache install(File directory, long maxSize, Set<String> urlPrefixes)
      throws IOException {
    ResponseCache installed = ResponseCache.getDefault();
    if (installed instanceof HttpCache) {
      HttpCache installedResponseCache = (HttpCache) installed;
      AndroidShimResponseCache installedCache = installedResponseCache.cache;
      // On a match the existing instance comes back unchanged, so the urlPrefixes passed to this
      // call are ignored.
      if (installedCache.isEquivalent(directory, maxSize)) {
        return installedResponseCache;
      }

      // Otherwise the old cache is closed before a new instance replaces it as default.
      installedCache.close();
    }

    AndroidShimResponseCache cache = AndroidShimResponseCache.create(directory, maxSize);
    HttpCache responseCache = new HttpCache(cache, urlPrefixes);
    ResponseCache.setDefault(responseCache);
    return responseCache;
  }

  /**
   * Whether the URI starts with one of the configured URL prefixes.
   */
  public boolean isCacheable(URI uri) {
    // A null URI is never cacheable; otherwise a case-sensitive startsWith on the full string
    // form, scheme included, decides at the first matching prefix.
    if (uri != null) {
      String url = uri.toString();
      for (String prefix : urlPrefixes) {
        if (url.startsWith(prefix)) {
          return true;
        }
      }
    }

    return false;
  }

  public Cache getCache() {
    return cache.getCache();
  }


  @Override
  public void close() throws IOException {
    // The identity check stops a replaced instance, when closed, from unregistering the newer
    // default.
    if (ResponseCache.getDefault() == this) {
      ResponseCache.setDefault(null);
    }
    cache.close();
  }

  @Override
  public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
      throws IOException {
    // A null answer from a ResponseCache means no cached response, so the connection fetches
    // normally.
    return isCacheable(uri) ? cache.get(uri, requestMethod, requestHeaders) : null;
  }

  @Override
  public CacheRequest put(URI uri, URLConnection urlConnection) throws IOException {
    // A null CacheRequest tells the connection not to store this response.
    return isCacheable(uri) ? cache.put(uri, urlConnection) : null;
  }
}
