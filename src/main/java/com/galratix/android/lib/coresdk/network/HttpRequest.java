/*
 * A mutable holder for one HTTP request's URL, method, headers, body bytes and the output and
 * input flags, filled through setters; toString renders a one-line summary.
 */
package com.galratix.android.lib.coresdk.network;

import java.util.Map;

/**
 * HTTPリクエストの条件。{@link HttpRequestBuilder} で作成する。
 */
public class HttpRequest {

    private String url;

    private String method;

    private Map<String, String> header;

    /**
     * The array is stored and returned by reference with no copy, so later changes by the caller
     * show through.
     */
    private byte[] body;

    private boolean doOutput;

    private boolean doInput;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // A null method or url prints as null; a POST to u with neither header nor body gives
        // "POST u".
        sb.append(method).append(" ").append(url);
        // Header and body parts are appended only when set, each after a space and a label.
        if (header != null) {
            sb.append(" Header:").append(header);
        }
        if (body != null) {
            // Decoded with the default charset for display only.
            sb.append(" Body:").append(new String(body));
        }
        return sb.toString();
    }
}
