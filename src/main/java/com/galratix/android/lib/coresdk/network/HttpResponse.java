/*
 * Holds the outcome of one exchange as mutable fields: the request that produced it, the status
 * code and message, the header map and the body bytes. HttpConnection fills it through the
 * setters, isSuccess asks HttpStatus about the stored code, and toString renders the code, headers
 * and body as text.
 */
package com.galratix.android.lib.coresdk.network;

import com.galratix.android.lib.coresdk.network.constant.HttpStatus;

import java.util.List;
import java.util.Map;

/**
 * Response model of HTTP. Create a response object by using {@link HttpRequest} model.
 * 
 */
public class HttpResponse {

    private HttpRequest request;

    private int responseCode;

    private String responseMessage;

    /**
     * Stays null when no body was read or the body had zero bytes.
     */
    private byte[] body;

    /**
     * Filled from getHeaderFields, which maps each header name to its values and uses a null key
     * for the status line.
     */
    private Map<String, List<String>> header;

    public byte[] getBody() {
        return body;
    }

    public Map<String, List<String>> getHeader() {
        return header;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isSuccess() {
        return HttpStatus.isSuccess(responseCode);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHeader(Map<String, List<String>> header) {
        this.header = header;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("HttpRequest Info.").append("\n");
        sb.append("ResponseCode: ").append(responseCode).append("\n");

        if (header != null) {
            sb.append("Header:").append("\n");

            for (String key : header.keySet()) {
                sb.append("[").append(key).append("]").append(" ");

                // For values ["a", "b"] this appends "a, b, ", and the delete below removes the
                // last comma, leaving "[k] a, b " before the newline.
                for (String data : header.get(key)) {
                    sb.append(data).append(",").append(" ");
                }

                sb.delete(sb.length() - 2, sb.length() - 1).append("\n");
            }
        }

        if (body != null) {
            sb.append("Body:").append("\n");
            // Decoded with the platform default charset.
            sb.append(new String(body));
        }

        return sb.toString();
    }

}
