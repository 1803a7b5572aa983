/*
 * Runs one HTTP exchange per connect call: it checks the request, opens a connection for its URL,
 * may replace the TLS settings when the NETWORK_SSL_IGNORE config value parses as true, applies
 * the method, timeouts, headers and I/O flags, confirms the device is online, writes the body, and
 * reads the status, headers and body into an HttpResponse. Configuration comes from ConfigProperty
 * values read through the stored Context. Each failure surfaces as a NetworkException whose
 * ErrorType names the failing step, and once a connection exists it is disconnected whether or not
 * the exchange succeeds.
 */
package com.galratix.android.lib.coresdk.network;

import android.content.Context;
import android.os.Build;

import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.network.NetworkException.ErrorType;
import com.galratix.android.lib.coresdk.network.constant.HttpHeader;
import com.galratix.android.lib.coresdk.network.constant.HttpStatus;
import com.galratix.android.lib.coresdk.utility.AndroidUtil;
import com.galratix.android.lib.coresdk.utility.ResourceUtil;
import com.galratix.android.lib.coresdk.utility.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnection {

    private static final String CONNECTION_CLOSE = "close";

    private static final String PROTOCOL_TLS = "TLS";

    /**
     * Supplies the Context for the ConfigProperty lookups and for the online check in connect.
     */
    private Context context;

    public HttpConnection(Context context) {
        this.context = context;
    }

    /*
     * Get the HttpURLConnection to the target URL.
     * @param url 送信先のURL
     * @return 送信に使用するHTTPコネクション
     * @throws NetworkException 初期化に失敗した場合
     */
    private HttpURLConnection createConnection(String url) throws NetworkException {
        try {
            // openConnection does not contact the server yet, so no connect timeout applies at
            // this point.
            return (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            // Both a malformed URL and an I/O failure while opening become a Parameter error that
            // carries the URL as its value.
            throw NetworkException.makeParameterError("url", url, e);
        } catch (IOException e) {
            throw NetworkException.makeParameterError("url", url, e);
        }
    }

    /*
     * Convert the HttpURLConnection to HttpResponse.
     *
     * @param connection {@link HttpURLConnection}
     * @param request {@link HttpRequest}
     * @return An HttpResponse
     * @throws NetworkException 変換に失敗した場合
     */
    private HttpResponse createResponse(HttpURLConnection connection, HttpRequest request) throws NetworkException {
        final HttpResponse response = new HttpResponse();
        response.setRequest(request);

        InputStream is = null;

        try {
            // getResponseCode reads the response from the server, so a read timeout can first
            // appear here and is mapped to ReadTimeout below.
            final int responseCode = connection.getResponseCode();
            response.setResponseCode(responseCode);
            response.setResponseMessage(connection.getResponseMessage());
            response.setHeader(connection.getHeaderFields());

            // doInput comes from the request, so no body is read for a request that turned it off.
            if (request.isDoInput()) {
                // A 2xx response is read from the input stream, falling back to the error stream
                // on FileNotFoundException; any other status, such as 1xx or 3xx, leaves is null
                // and the body unset.
                if (HttpStatus.isSuccess(responseCode)) {
                    try {
                        is = connection.getInputStream();
                    } catch (FileNotFoundException e) {
                        is = connection.getErrorStream();
                    }
                } else if (HttpStatus.isServerError(responseCode)
                        || HttpStatus.isClientError(responseCode)) {
                    is = connection.getErrorStream();
                }

                if (is != null) {
                    // getContentLength gives -1 when the length is unknown; for example an unknown
                    // length starts a 1024-byte buffer and a Content-Length of 5000 presizes 5000,
                    // and the buffer grows if more arrives.
                    final int size = connection.getContentLength();
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream(//
                            (size == -1) ? 1024 : size);

                    byte[] b = new byte[256];
                    // Copies in 256-byte chunks until read returns -1 at end of stream.
                    for (int len = is.read(b); len != -1; len = is.read(b)) {
                        baos.write(b, 0, len);
                    }

                    // A response with zero body bytes keeps body null instead of an empty array,
                    // so callers must check getBody for null.
                    if (baos.size() > 0) {
                        response.setBody(baos.toByteArray());
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            throw new NetworkException(ErrorType.ReadTimeout, e);
        } catch (IOException e) {
            throw new NetworkException(ErrorType.Response, e);
        } finally {
            // Only the stream is closed here; the connection itself is disconnected by connect.
            ResourceUtil.safetyClose(is);
        }

        return response;
    }

    /**
     * Validate the given request.
     *
     * @param request リクエスト条件
     * @return true if passed the validation.
     * @throws NetworkException 事前条件に合致していない場合
     */
    private boolean hasValidRequest(HttpRequest request) throws NetworkException {
        // Checks run in order, so the first missing item decides the error; an empty URL or method
        // is reported with the text "null" as its value.
        if (request == null) {
            throw NetworkException.makeParameterError("request", "null", null);
        }

        if (StringUtil.isEmpty(request.getUrl())) {
            throw NetworkException.makeParameterError("url", "null", null);
        }

        if (StringUtil.isEmpty(request.getMethod())) {
            throw NetworkException.makeParameterError("method", "null", null);
        }

        return true;
    }

    /*
     * Send the request to the server.
     *
     * @param connection {@link HttpURLConnection}
     * @param request {@link HttpRequest}
     * @throws NetworkException If fail to send a request to the server.
     */
    private void send(HttpURLConnection connection, HttpRequest request) throws NetworkException {
        try {
            // Connecting explicitly separates connect failures and timeouts from failures while
            // writing the body.
            connection.connect();
        } catch (SocketTimeoutException e) {
            throw new NetworkException(ErrorType.ConnectTimeout, e);
        } catch (IOException e) {
            throw new NetworkException(ErrorType.Connect, e);
        }

        final byte[] body = request.getBody();
        // The body is written only when doOutput is set and the body is non-empty.
        if (request.isDoOutput() && body != null && body.length > 0) {
            OutputStream os = null;
            try {
                os = connection.getOutputStream();
                os.write(body);
                os.flush();
            } catch (IOException e) {
                // The body bytes are decoded with the platform default charset to attach them to
                // the Send error.
                throw NetworkException.makeSendError(new String(body), e);
            } finally {
                ResourceUtil.safetyClose(os);
            }
        }
    }

    /*
     * Set the request to the connection.
     *
     * @param urlConnection {@link HttpURLConnection}
     * @param request {@link HttpRequest}
     * @throws NetworkException if fail to set request.
     */
    private void setRequest(HttpURLConnection urlConnection, HttpRequest request) throws NetworkException {
        try {
            // An unsupported method name raises ProtocolException, reported as a Parameter error
            // with that name.
            urlConnection.setRequestMethod(request.getMethod());
        } catch (ProtocolException e) {
            throw NetworkException.makeParameterError("method", request.getMethod(), e);
        }

        // Timeouts are config strings parsed as milliseconds; a non-numeric or null value becomes
        // a Parameter error carrying the raw string.
        final String connTimeout = ConfigProperty.NETWORK_TIMEOUT_CONNECT.getValue(context);
        try {
            urlConnection.setConnectTimeout(Integer.parseInt(connTimeout));
        } catch (NumberFormatException e) {
            throw NetworkException.makeParameterError("connectTimeout", connTimeout, e);
        }

        final String readTimeout = ConfigProperty.NETWORK_TIMEOUT_READ.getValue(context);
        try {
            urlConnection.setReadTimeout(Integer.parseInt(readTimeout));
        } catch (NumberFormatException e) {
            throw NetworkException.makeParameterError("readTimeout", readTimeout, e);
        }

        urlConnection.setUseCaches(false);

        if (request.getHeader() != null) {
            // Headers are applied in map order, and setRequestProperty replaces any value set
            // earlier under the same name.
            for (Map.Entry<String, String> entry : request.getHeader().entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // SDK levels strictly between HONEYCOMB_MR2 (13) and KITKAT (19), that is 14 to 18, get
        // "Connection: close", so those connections are not kept alive for reuse.
        if (Build.VERSION_CODES.HONEYCOMB_MR2 < Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            urlConnection.setRequestProperty(HttpHeader.Connection.getCode(), CONNECTION_CLOSE);
        }

        // doOutput must be true here for getOutputStream in send to be usable.
        urlConnection.setDoOutput(request.isDoOutput());
        urlConnection.setDoInput(request.isDoInput());
    }

    private void setSslIgnore(HttpsURLConnection urlConnection) throws NetworkException {
        try {
            // Both settings applied are platform defaults: the default hostname verifier, and a
            // TLS context whose null key and trust manager arguments select the installed
            // defaults.
            final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            urlConnection.setHostnameVerifier(verifier);

            final SSLContext ssl = SSLContext.getInstance(PROTOCOL_TLS);
            ssl.init(null, null, new SecureRandom());

            urlConnection.setSSLSocketFactory(ssl.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            // A missing TLS algorithm or a failed context init is reported as Other.
            throw new NetworkException(ErrorType.Other, e);
        } catch (KeyManagementException e) {
            throw new NetworkException(ErrorType.Other, e);
        }
    }

    /**
     * Connect to the target URL and send a request, then get response from the server.
     *
     * @param request リクエスト条件
     * @return サーバ応答
     * @throws NetworkException 送信失敗時
     */
    public HttpResponse connect(HttpRequest request) throws NetworkException {
        // The return value is ignored because the check either passes or throws before any
        // connection is opened.
        hasValidRequest(request);

        HttpURLConnection connection = null;

        try {
            connection = createConnection(request.getUrl());

            // Applies only when the config value equals "true" ignoring case and the URL produced
            // an HTTPS connection; plain HTTP is left unchanged.
            if (Boolean.parseBoolean(ConfigProperty.NETWORK_SSL_IGNORE.getValue(context))) {
                if (connection instanceof HttpsURLConnection) {
                    setSslIgnore((HttpsURLConnection) connection);
                }
            }

            // Must precede send, because HttpURLConnection rejects method and header changes once
            // it has connected.
            setRequest(connection, request);

            // The online check runs after configuration but before any traffic; throwing Offline
            // here still disconnects through the finally block.
            if (!AndroidUtil.isOnline(context)) {
                throw new NetworkException(ErrorType.Offline);
            }

            send(connection, request);

            // The response is read on the same connection before the finally block disconnects it.
            return createResponse(connection, request);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
