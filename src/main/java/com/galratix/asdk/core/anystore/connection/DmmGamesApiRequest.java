/*
 * Volley request that parses the JSON response with Gson into the given class and hands the result
 * to the listener on delivery. It uses a 20-second timeout with Volley's default retries, and
 * sends the caller's headers in place of Volley's. For POST it returns the caller's parameters as
 * the form body. Caching is off unless the caller turns it on. When it is on, the server's cache
 * headers are read, and where they give no lasting entry a client-side expiry replaces them.
 */
package com.galratix.asdk.core.anystore.connection;

import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.util.DateTimeUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class DmmGamesApiRequest<T> extends Request<T> {

    private static final int DEFAULT_TIMEOUT_MS = 20000;
    /**
     * One hour, used when the caller leaves the expiry at 0.
     */
    protected static final int DEFAULT_CACHE_EXPIRY = 1000 * 60 * 60; // millis

    /**
     * 0 means not set, so getClientCacheExpiry falls back to the default.
     */
    private int mCacheExpiry;
    private String mCacheKey;
    private final Gson gson = new Gson();
    private final Class<T> responseObjectClass;
    private final DmmListener<T> listener;
    private Map<String, String> headers;

    /**
     * Set only for POST; otherwise getParams returns null and Volley sends no body.
     */
    private Map<String, String> mParams;

    public DmmGamesApiRequest(
            Integer method,
            String url,
            String message,
            Map<String, String> params,
            String applicationId,
            String hashKey,
            Class<T> responseObjectClass,
            DmmListener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseObjectClass = responseObjectClass;
        // For POST the parameters are kept, and setPostParams also makes message the cache key.
        if (method == Method.POST) {
            mParams = setPostParams(message, params, applicationId, hashKey);
        }
        this.listener = listener;

        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Off by default; DmmGamesApiConnection turns caching on after construction when asked to.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry cache = null;
        try {
            // The charset comes from Content-Type, and HttpHeaderParser uses ISO-8859-1 when none
            // is given.
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            if (shouldCache()) {
                cache = HttpHeaderParser.parseCacheHeaders(response);
                // クライアントキャッシュを利用したい場合は、ここで強制的に有効期限の
                // ヘッダ(Date:, Expires:)をつける
                cache = enforceClientCaching(cache, response);
            }
            // The cache entry stays null when caching is off, so Volley stores nothing.
            return Response.success(
                    gson.fromJson(jsonString, responseObjectClass),
                    cache);
        } catch (UnsupportedEncodingException e) {
            // Both failures keep their cause inside ParseError; the connection's error listener
            // reads that cause to choose the system message.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected Cache.Entry enforceClientCaching(Cache.Entry cache, NetworkResponse response) {
        // Applies only when the server's own headers leave the entry already expired, or give none
        // (no-cache, no-store); a negative expiry also skips it. Cache-Control is removed so the
        // new Expires is what HttpHeaderParser reads. With expiry 0 and current time T, Expires
        // becomes T + 3,600,000 ms.
        if ((cache == null || cache.isExpired()) && (getClientCacheExpiry() != null) && (getClientCacheExpiry() > 0)) {
            long now = System.currentTimeMillis();
            long expires = now + getClientCacheExpiry();

            response.headers.remove("Cache-Control");

            response.headers.put("Date", DateTimeUtil.getCookieFormatDate(new Date(now)));
            response.headers.put("Expires", DateTimeUtil.getCookieFormatDate(new Date(expires)));

            cache = HttpHeaderParser.parseCacheHeaders(response);
        }
        return cache;
    }

    protected Integer getClientCacheExpiry() {
        // An unset value of 0 gives the one-hour default.
        if (mCacheExpiry == 0) {
            return DEFAULT_CACHE_EXPIRY;
        }
        return mCacheExpiry;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The caller's map, when set, is the whole header set.
        if (headers != null) {
            return headers;
        }
        return super.getHeaders();
    }

    @Override
    public String getCacheKey() {
        // A custom key, set by setPostParams or the connection; otherwise Volley's default.
        if (mCacheKey != null) {
            return mCacheKey;
        }
        return super.getCacheKey();
    }

    public void setCacheExpiry(int cacheExpiry) {
        this.mCacheExpiry = cacheExpiry;
    }

    public void setCacheKey(String cacheKey) {
        this.mCacheKey = cacheKey;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> setPostParams(String message, Map<String, String> params,
            String developerId, String hash) {
        // Makes message the cache key and returns params unchanged as the POST body.
        setCacheKey(message);

        return params;
    }

    @SuppressWarnings("unused")
    private Boolean isLoginSmartPhone() {
        return mParams.get("message").equals("Auth.LoginSmartPhone");
    }

}
