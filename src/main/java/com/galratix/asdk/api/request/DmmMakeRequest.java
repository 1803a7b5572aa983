/*
 * Fetches the makeRequest gadget response used to show a web game inside the app. Callers set the
 * callback URL, POST data and st, then call execute. execute first renews st through
 * DmmApiUserStRequest when the stored one is 30 minutes old or more. It then has buildEndpoint
 * assemble a full URL in the url field, sends that URL as a GET and wraps the reply in
 * DmmMakeResponse. The URL carries the callback URL, the joined POST data, fixed gadget options,
 * the OAuth token and secret, an optional public key and finally st.
 */
package com.galratix.asdk.api.request;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.response.DmmMakeResponse;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.api.request.DmmApiUserStRequest;
import com.galratix.asdk.core.api.response.DmmApiUserStResponse;
import com.galratix.asdk.core.api.values.IHttpRequest;
import com.galratix.asdk.core.api.values.IHttpResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ウェブゲームを表示するためのurlを取得するためのリクエストクラスです。
 * 
 */
public class DmmMakeRequest extends DmmRequest<DmmMakeResponse> {

    /** stの有効期限 */
    private static final long ST_LIMIT_TIME = 60 * 30 * 1000;

    /** makeRequestに使用する認証済みurl */
    private String url;

    /** makeRequestのパラメータ */
    private String callbackUrl;

    /** makeRequestのパラメータ */
    private HashMap<String, String> postData;

    /** makeRequestのパラメータ */
    private String st;

    /**
     * コンストラクタです。<br>
     * 内部的に利用されるものであり、アプリ側から直接利用しません。
     * 
     * @param api
     */
    public DmmMakeRequest(DmmApi api) {
        super(api);
    }

    /**
     * 設定したstの有効期限をチェックします。
     * 
     * @return trueは有効期限内
     */
    private boolean checkStLimit() {
        // Validity is measured from the st update time stored in settings, not from this request's
        // st. For example, 60 * 30 * 1000 = 1,800,000 ms, so an st updated at 10:00 is valid only
        // before 10:30. At exactly 10:30, compareTo returns 0 and the st counts as expired.
        long stTime = DmmSdkCore.getSettings().getStUpdateTime().getTime();
        Date stLimitDate = new Date(stTime + ST_LIMIT_TIME);
        Date nowDate = new Date();
        return nowDate.compareTo(stLimitDate) < 0;
    }

    @Override
    protected void buildEndpoint(Uri.Builder builder) {
        // The builder argument is replaced by a fresh one from getBaseUri, so anything the caller
        // put in it is ignored. The result goes into the url field instead of being returned.
        builder = getBaseUri();
        builder.appendPath("makeRequest");
        builder.appendQueryParameter("url", callbackUrl);
        builder.appendQueryParameter("httpMethod", "POST");
        builder.appendQueryParameter("headers", "application/x-www-form-urlencoded");
        String postParam = "";
        // Joins the entries as key=value pairs separated by "&" in HashMap iteration order, so the
        // pair order is not fixed. postData must be set first, because a null map throws here.
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            postParam += entry.getKey() + "=" + entry.getValue();
            postParam += "&";
        }
        // Drops the trailing separator, for example "a=1&b=2&" becomes "a=1&b=2". An empty map
        // leaves an empty string, and nothing is deleted.
        if (postParam.endsWith("&")) {
            StringBuffer sb = new StringBuffer(postParam);
            postParam = sb.deleteCharAt(sb.lastIndexOf("&")).toString();
        }
        // appendQueryParameter encodes the joined string as one value, so the "=" and "&" inside
        // it do not split the outer query.
        builder.appendQueryParameter("postData", postParam);
        builder.appendQueryParameter("authz", "signed");
        builder.appendQueryParameter("contentType", "JSON");
        builder.appendQueryParameter("numEntries", "3");
        builder.appendQueryParameter("getSummaries", "false");
        builder.appendQueryParameter("signOwner", "true");
        builder.appendQueryParameter("signViewer", "true");
        builder.appendQueryParameter("container", "dmm");
        builder.appendQueryParameter("bypassSpecCache", "");
        builder.appendQueryParameter("getFullHeaders", "false");

        // The token and secret travel in the query string; the public key parameter is added only
        // when one is configured.
        builder.appendQueryParameter("OAUTH_REQUEST_TOKEN", DmmSdkCore.getToken());
        builder.appendQueryParameter("OAUTH_REQUEST_TOKEN_SECRET", DmmSdkCore.getTokenSecret());
        if (DmmSdk.getSettings().getPublicKey() != null) {
            builder.appendQueryParameter("OAUTH_SIGNATURE_PUBLICKEY", DmmSdk.getSettings()
                    .getPublicKey());
        }
        url = builder.toString();
        // st is concatenated after toString, so unlike the other parameters it is not URL-encoded,
        // and it is always the last parameter.
        url += "&st=" + st;
    }

    @Override
    public DmmMakeResponse execute(Context context) throws IOException {
        // When the stored st has expired, a new one is fetched synchronously, so this request
        // makes two HTTP calls. On success, the new st and the current time are saved to settings
        // and used here. On failure, the st given to setSt is kept.
        if (!checkStLimit()) {
            DmmApiUserStRequest stRequest = new DmmApiUserStRequest(DmmApi.getBatchApi());
            stRequest.setExploitId(DmmSdkCore.getSettings().getUniqueId());
            stRequest.setAppId(DmmSdk.getSettings().getAppId());
            DmmApiUserStResponse stResponse = stRequest.execute(null);
            if (stResponse.isSuccess()) {
                Log.d("com.galratix.asdk.api", "st update");
                DmmSdkCore.getSettings().setSt(stResponse.getSt());
                DmmSdkCore.getSettings().setStUpdateTime(new Date());
                st = stResponse.getSt();
            }
        }
        // This builder only satisfies buildEndpoint's signature; buildEndpoint builds its own and
        // leaves the result in url.
        Uri.Builder builder = getBaseUri();
        buildEndpoint(builder);
        DmmApi api = DmmApi.getRequestApi();
        // the url carries the token secret and st, so it is not logged
        Log.d("com.galratix.asdk.api", "[make request]");
        // Sent as GET even though httpMethod=POST is a parameter; the POST data travels inside the
        // query string.
        IHttpRequest request = api.newHttpRequest("GET", url);
        IHttpResponse response = api.getHttpClient().execute(request, this);
        return getDmmResponse(response, context);
    }

    @Override
    protected Uri.Builder getBaseUri() {
        Uri.Builder builder = new Uri.Builder();

        // Only the "sandbox" mode uses plain http; any other value, including null, uses https.
        if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            builder.scheme("http");
        } else {
            builder.scheme("https");
        }
        builder.authority(DmmSdkCore.getSocialApiEndpoints().getHost());
        builder.path("/gadgets/");

        return builder;
    }

    @Override
    protected DmmMakeResponse getDmmResponse(IHttpResponse response,
            android.content.Context context) {
        DmmMakeResponse ret = null;
        try {
            // An IOException while reading the reply is rethrown unchecked, so callers of execute
            // see a RuntimeException rather than the declared IOException.
            ret = new DmmMakeResponse(this, response);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return ret;
    }

    @Override
    protected String getJson() {
        // The request has no body, because everything travels in the URL of a GET.
        return null;
    }

    @Override
    protected void preparePostOrPutRequest(IHttpRequest request) throws UnsupportedEncodingException {
    }

    /**
     * DMMGAMEOS上で表示させたいウェブのゲームです。
     * 
     * @param callbackUrl
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * POSTのパラメータです。 key valueでgames APIの引数に詰めるものです。
     * 
     * @param postData
     */
    public void setPostData(HashMap<String, String> postData) {
        this.postData = postData;
    }

    /**
     * さらなる認証を行うためのものです。
     * 
     * @param st
     */
    public void setSt(String st) {
        // Used as given unless execute finds the stored st expired and replaces this value.
        this.st = st;
    }
}
