/*
 * Builds and queues game API requests through Volley. connectSecure checks the parameters against
 * the required names and loads an application id and hash key from a raw JSON resource. It then
 * builds a GET URL or hands the parameters to the request, adds the token headers, optional
 * caching and tag, and queues a DmmGamesApiRequest. Parsed responses go to the DmmListener.
 * Failures go to the error listener, whose default shows a toast and forwards an error carrying
 * the HTTP status. Only the second constructor sets the URL and method that connectSecure needs,
 * and setRequiredParamNames must be called first because dataCheck reads that array.
 */
package com.galratix.asdk.core.anystore.connection;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.galratix.asdk.R;
import com.galratix.asdk.core.store.ApplicationKey;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.DmmRequestHolder;
import com.galratix.asdk.core.util.DmmCommonUtil;
import com.android.volley.Cache;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DmmGamesApiConnection<T> {

    /**
     * Code and message pair, shown as "message(code)" when the parameter check fails.
     */
    public static final String[] API_PARAMS_ERR = {"A001", "システムエラーが発生しました。"};

    private String apiUrl;

    protected DmmListener<T> listener;
    private Map<String, String> params;
    private Class<T> entity;
    private String message;
    /**
     * A queue obtained for each connection; cancelAll and clearCache act only on this queue.
     */
    private RequestQueue mQueue;
    private String[] requiredParamNames;

    private Context context;
    /**
     * Null when the first constructor is used, and connectSecure refuses to run in that case.
     */
    private Integer requestMethod;
    /**
     * When set, replaces message as the key under which responses are cached.
     */
    private String cacheKey;

    /**
     * ゲームAPI：<br>
     * <br>
     * ゲームAPIのための通信を行う基底クラスです。
     * 
     */
    public DmmGamesApiConnection(Context context, String message, Map<String, String> params, Class<T> entity,
            DmmListener<T> lstn, ErrorListener errLstn) {
        super();
        this.context = context;
        this.message = message;
        this.params = params;
        this.entity = entity;
        this.listener = lstn;
        // Replaces the default error listener, because field initializers run before this
        // constructor body.
        this.errorListener = errLstn;
        mQueue = DmmRequestHolder.newRequestQueue(context);
    }

    public DmmGamesApiConnection(String apiUrl, Integer requestMethod,
            Context context, String message, Map<String, String> params, Class<T> entity, DmmListener<T> lstn) {
        super();
        // Keeps the default errorListener; this is the only constructor that supplies the URL and
        // HTTP method.
        this.apiUrl = apiUrl;
        this.requestMethod = requestMethod;
        this.context = context;
        this.message = message;
        this.params = params;
        this.entity = entity;
        this.listener = lstn;
        mQueue = DmmRequestHolder.newRequestQueue(context);
    }

    private String buildUrl(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(apiUrl)
            .buildUpon();

        for (Entry<String, String> entry : params.entrySet()) {
            // Each parameter becomes an encoded query pair in the map's iteration order; for
            // example, apiUrl "path" with {a=1} gives "path?a=1".
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build().toString();
    }

    private ApplicationKey getApplicationKey() {
        final String name = "application_key";
        final String type = "raw";
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();
        // Looks up res/raw/application_key in the host app's package; 0 means no such resource, so
        // no request is made.
        final int resId = resources.getIdentifier(name, type, packageName);
        if (resId == 0) {
            return null;
        }

        String jsonString = null;
        InputStream inputStream = null;
        try {
            // リソースファイルの読み込み
            inputStream = resources.openRawResource(resId);
            // Reads into a buffer sized by available() and decodes it with the platform default
            // charset.
            byte[] buffer = new byte[inputStream.available()];
            while (inputStream.read(buffer) != -1) {
            }
            jsonString = new String(buffer);

        } catch (IOException e) {
            // A read error leaves jsonString null, so the method returns null below and
            // connectSecure stops.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonString == null) {
            return null;
        }

        // Gson maps the JSON onto ApplicationKey, whose id and hash key are passed to the request.
        return new Gson().fromJson(jsonString, ApplicationKey.class);
    }

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            String msg;
            // Parse errors from the request's parseNetworkResponse carry these causes and show the
            // system message; every other failure, such as a timeout or an HTTP error, shows the
            // network message.
            if ((error.getCause() instanceof JsonSyntaxException)
                    || (error.getCause() instanceof UnsupportedEncodingException)) {
                msg = context.getString(R.string.error_system_message);
            } else {
                msg = context.getString(R.string.error_network_message);
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            // The listener learns of the failure too, with the HTTP status where there was one.
            listener.onErrorResponse(new DmmApiError(
                    (error.networkResponse != null) ? error.networkResponse.statusCode : 0));
        }
    };

    /**
     * ゲームAPI：<br>
     * <br>
     * 外部アプリからのセキュアな通信を行います。
     * 
     * <pre>
     * ・必須パラメータのチェックを行い、不足があれば false を返します。
     * ・raw リソースの application_key からアプリケーションIDとハッシュキーを取得します。
     * ・アクセストークンをヘッダに付けた {@link DmmGamesApiRequest} をキューに追加します。
     * </pre>
     * 
     * @param accessToken アクセストークン
     * @return パラメータエラーの場合は false 、セキュア接続開始実行であれば True
     */
    public boolean connectSecure(String accessToken) {
        // Shows the parameter error toast, with no cache, no tag and no old token.
        return connectSecure(accessToken, true, false, 0, null);
    }

    public boolean connectSecure(String accessToken, String oldAccessToken) {
        // An empty tag skips setTag just as null does.
        return connectSecure(accessToken, oldAccessToken, true, false, 0, "");
    }

    public boolean connectSecure(String accessToken, String oldAccessToken,
                                 boolean showError, boolean shouldCache, int cacheExpiry, String tag) {

        // The first constructor gives no URL or method, so no request can be made.
        if (requestMethod == null) {
            return false;
        }

        // Checked before the resource read, so a bad parameter set never reaches the network.
        if (!dataCheck(params)) {
            if (showError) {
                // valide error
                Toast.makeText(
                        context,
                        String.format("%s(%s)", API_PARAMS_ERR[1], API_PARAMS_ERR[0]),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }

        ApplicationKey appKey = getApplicationKey();
        if (appKey == null) {
            // A missing key resource returns false with no toast, even when showError is true.
            return false;
        }

        // request
        String url = apiUrl;
        // Only GET puts the parameters in the URL; for POST the request keeps them as the body,
        // and other methods send the bare apiUrl.
        if (requestMethod == Method.GET) {
            url = buildUrl(params);
        }
        DmmGamesApiRequest<T> req = new DmmGamesApiRequest<>(
                requestMethod,
                url,
                message,
                params,
                appKey.getApplicationId(),
                appKey.getHashKey(),
                entity,
                listener,
                errorListener);

        // cache
        if (shouldCache) {
            // With cacheExpiry 0, the request falls back to its one-hour default; the key is
            // cacheKey if set, otherwise message.
            req.setShouldCache(shouldCache);
            req.setCacheExpiry(cacheExpiry);
            req.setCacheKey(getCacheKey());
        }

        // header
        HashMap<String, String> headers = new HashMap<>();
        // These headers replace Volley's default set; the old-token header is added only when a
        // non-empty old token is given, as in the token confirmation flow.
        headers.put("x-access-token", accessToken);
        if (!DmmCommonUtil.isEmpty(oldAccessToken)) {
            headers.put("x-access-token-old", oldAccessToken);
        }
        req.setHeaders(headers);

        // tag
        if (!DmmCommonUtil.isEmpty(tag)) {
          // The tag lets cancelAll(tag) later drop this request from the same queue.
          req.setTag(tag);
        }

        mQueue.add(req);

        // True means only that the request was queued; the result comes through the listeners.
        return true;
    }

    public boolean connectSecure(String accessToken, boolean showError) {
        // Caching stays off.
        return connectSecure(accessToken, showError, false, 0, null);
    }

    /**
     * @param accessToken
     * @param showError
     *            パラメータエラー時にメッセージを表示するか
     * @param shouldCache
     *            キャッシュを利用するか
     * @param cacheExpiry
     *            0 の場合は {@link DmmGamesApiRequest#DEFAULT_CACHE_EXPIRY}
     */
    public boolean connectSecure(String accessToken, boolean showError, boolean shouldCache, int cacheExpiry) {
        return connectSecure(accessToken, showError, shouldCache, cacheExpiry, null);
    }

    public boolean connectSecure(String accessToken, boolean showError, boolean shouldCache, int cacheExpiry, String tag) {
        // Every overload without an old token ends here with an empty one, so no
        // x-access-token-old header is sent.
        return connectSecure(accessToken, "", showError, shouldCache, cacheExpiry, tag);
    }

    public void cancelAll(String tag) {
        mQueue.cancelAll(tag);
    }

    public void clearCache() {
        Cache cache = mQueue.getCache();
        // Removes only the entry keyed by message, so a response cached under a separate cacheKey
        // stays.
        cache.remove(message);
    }

    /**
     * アクセストークンによるセキュアAPI接続の共通入力チェック機能です。<br>
     * ゲームAPIに必要な属性値が入っているかチェックします。<br>
     * これは、必須の属性が条件であり、必須以外の任意の属性が入っているかどうかは見ません。<br>
     * 属性値名は定義側で取り決めたものを使用します。<br>
     * <br>
     * <br>
     * ・リクエストされた値と必須情報を比較し、足りない物があったかチェック<br>
     * 　パラメータからループし、１つでも不足があった場合「false」を返す<br>
     * 　次に指定の属性値が空でないことをチェック<br>
     * <br>
     *
     * @param params
     *            リクエストパラメータ
     * @return チェック結果 問題なければtrue が返却されます。
     */
    public boolean dataCheck(Map<String, String> params) {
        int cntParams = 0;
        Boolean response = false;

        Set<Map.Entry<String, String>> entrySet = params.entrySet();

        response = true;
        // Counts each parameter whose key matches a required name, and clears the result if a
        // matched value is empty. With required {a, b}, params {a=1} give a count of 1 and fail;
        // params {a=1, b=""} give a count of 2 but fail on the empty value.
        for (Entry<String, String> entry : entrySet) {
            for (int i = 0; i < requiredParamNames.length; i++) {
                // 必須名が一致するかチェック
                if (entry.getKey().equals(requiredParamNames[i])) {
                    cntParams++;
                    // 必須の値が空でないかチェック
                    if (DmmCommonUtil.isEmpty(entry.getValue())) {
                        response = false;
                    }
                }
            }
        }
        // The count is compared, not the set of names, so fewer matches than required names means
        // something required is missing.
        if (cntParams < requiredParamNames.length) {
            return false;
        }

        return response;
    }

    public String[] getRequiredParamNames() {
        return requiredParamNames;
    }

    public void setRequiredParamNames(String[] requiredParamNames) {
        this.requiredParamNames = requiredParamNames;
    }

    public String getCacheKey() {
        if (cacheKey != null) {
            return cacheKey;
        }
        return message;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public DmmListener<T> getListener() {
        return listener;
    }

    public void setListener(DmmListener<T> listener) {
        this.listener = listener;
    }


}
