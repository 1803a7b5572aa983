package com.galratix.android.lib.coresdk.network;

import android.net.Uri;

import com.galratix.android.lib.coresdk.network.constant.HttpHeader;
import com.galratix.android.lib.coresdk.network.constant.HttpMediaType;
import com.galratix.android.lib.coresdk.network.constant.HttpMethod;
import com.galratix.android.lib.coresdk.parser.JsonParser;
import com.galratix.android.lib.coresdk.parser.ParseException;
import com.galratix.android.lib.coresdk.utility.L;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpRequest のビルダークラス。
 * <p>
 * メソッドチェインを使用して、{@link com.galratix.android.lib.coresdk.network.HttpRequest}を作成する。
 */
public class HttpRequestBuilder {
    private static final String AUTHORIZATION_BASIC = "Basic ";
    private static final String AUTHORIZATION_BEARER = "Bearer ";
    private static final String CONTENT_TYPE_CHARSET = "; charset=";

    /** 作成中のリクエスト条件 */
    private HttpRequest request = new HttpRequest();

    /** 作成中のヘッダ情報 */
    private Map<String, String> header = new HashMap<String, String>();

    /** コンストラクタ */
    public HttpRequestBuilder() {
        // The request shares this map, so headers added later still reach the request.
        request.setHeader(header);
    }

    /**
     * Header "Accept" の値を設定する。
     * @param type メディアタイプ
     */
    public HttpRequestBuilder accept(HttpMediaType type) {
        return accept(type.getCode());
    }

    /**
     * Header "Accept" の値を設定する。
     * @param type メディアタイプ
     */
    public HttpRequestBuilder accept(String type) {
        return header(HttpHeader.Accept, type);
    }

    /**
     * 認証ヘッダを設定する。
     * @param code 認証ヘッダの値
     */
    public HttpRequestBuilder authorization(String code) {
        return header(HttpHeader.Authorization, code);
    }

    /**
     * "Basic"ヘッダを設定する。
     * @param code 認証ヘッダの値
     */
    public HttpRequestBuilder authorizationBasic(String code) {
        // The prefix is joined as is and code is not encoded, so the caller passes the ready
        // credential text.
        return authorization(AUTHORIZATION_BASIC + code);
    }

    /**
     * "Bearer"ヘッダを設定する。
     * @param code 認証ヘッダの値
     */
    public HttpRequestBuilder authorizationBearer(String code) {
        return authorization(AUTHORIZATION_BEARER + code);
    }

    /**
     * リクエストボディを設定する。
     * <p>
     * Header："Content-Length"にも、ボディのサイズを設定する。
     * @param body リクエストボディ
     */
    public HttpRequestBuilder body(String body) {
        // getBytes uses the default charset, and Content-Length counts bytes, not characters; in
        // UTF-8, "é" gives a length of 2.
        byte[] content = body.getBytes();
        request.setBody(content);

        return contentLength(content.length);
    }

    /**
     * このBuilderで設定した値を元に、{@link HttpRequest} を作成する。
     * @return このBuilderで設定した値の設定されたHttpRequest
     */
    public HttpRequest build() {
        // Returns the same mutable instance each time, so later builder calls also change requests
        // already built.
        return request;
    }

    /**
     * Header "Content-Length" に渡された文字列を設定する。
     * @param length コンテントの長さ
     */
    public HttpRequestBuilder contentLength(int length) {
        return header(HttpHeader.ContentLength, Integer.toString(length));
    }

    /**
     * Header "Content-Type" に 渡されたタイプを設定する。
     * @param type メディアタイプ
     */
    public HttpRequestBuilder contentType(HttpMediaType type) {
        return contentType(type.getCode());
    }

    /**
     * Header "Content-Type" に 渡されたタイプを設定する。
     * @param type メディアタイプ
     * @param charset テキストコンテントの場合のcharset(UTF-8等)
     */
    public HttpRequestBuilder contentType(HttpMediaType type, String charset) {
        return contentType(type.getCode() + CONTENT_TYPE_CHARSET + charset);
    }

    /**
     * Header "Content-Type" に 渡された文字列を設定する。
     * @param type メディアタイプ
     */
    public HttpRequestBuilder contentType(String type) {
        return header(HttpHeader.ContentType, type);
    }

    /**
     * HTTP Method "DELETE" を設定する。
     */
    public HttpRequestBuilder delete() {
        return method(HttpMethod.DELETE);
    }

    /**
     * HTTP Method "GET" を設定する。
     */
    public HttpRequestBuilder get() {
        return method(HttpMethod.GET);
    }

    /**
     * ヘッダを設定する。
     * @param name ヘッダ名
     * @param value 値
     */
    public HttpRequestBuilder header(HttpHeader name, String value) {
        return header(name.getCode(), value);
    }

    /**
     * 指定したヘッダ名のあるヘッダを設定する。
     * @param name ヘッダ名
     * @param value 値
     */
    public HttpRequestBuilder header(String name, String value) {
        header.put(name, value);
        return this;
    }

    /**
     * Hostヘッダを設定する。
     * @param host Host ヘッダの値
     */
    public HttpRequestBuilder host(String host) {
        return header(HttpHeader.Host, host);
    }

    /**
     * JSONの文字列形式にパースしたリクエストボディを設定する。
     * 
     * @param object JSONに変換するオブジェクト
     * @return このBuilderインスタンス
     */
    public HttpRequestBuilder jsonBody(Object object) {
		final JsonParser parser = new JsonParser();
		try {
			// On a ParseException the error is only logged, and the builder is returned without a
			// body or Content-Length.
			return body(parser.toJsonString(object));
		} catch (ParseException e) {
			L.e(e);
		}
		return this;
	}

	public HttpRequestBuilder method(HttpMethod method) {
		// doOutput and doInput follow the method and decide whether send writes a body and whether
		// createResponse reads one.
		request.setMethod(method.name());
		request.setDoOutput(method.isDoOutput());
		request.setDoInput(method.isDoInput());
		return this;
	}

	/**
	 * HTTP Method "POST" を設定する。
	 */
	public HttpRequestBuilder post() {
		return method(HttpMethod.POST);
	}

	/**
	 * HTTP Method "PUT" を設定する。
	 */
	public HttpRequestBuilder put() {
		return method(HttpMethod.PUT);
	}

    /**
     * 指定されたクエリパラメータをURLに追加する。
     * 
     * @param name クエリパラメータ名
     * @param value 値
     */
    public HttpRequestBuilder query(String name, String value) {
        String srcUrl = request.getUrl();

        // The url must be set first. The value is URL encoded, the name is not; "/a" followed by
        // query("x","1") and query("y","2") gives "/a?x=1&y=2".
        String destUrl = (srcUrl.indexOf("?") < 0) ? srcUrl + "?" + name + "=" + Uri.encode(value)//
                : srcUrl + "&" + name + "=" + Uri.encode(value);

        request.setUrl(destUrl);

        return this;
    }

    /**
     * 送信規定をセットする。
     * @param url 送信先のURL
     */
    public HttpRequestBuilder url(String url) {
        request.setUrl(url);
        return this;
    }

    /**
     * URLパラメータをセットする。
     * <p>
     * URLに予めセットしてある「{」「}」で囲まれた単語とnameが同一の場合、
     * value をセットする。
     *
     * {@code
     * .../path/{name}　にあるnameにfooをセットすると、
     * .../path/foo のようなURLに変換してくれる。
     * }
     * @param name URLの置き換え対象文字列
     * @param value name に置き換える値
     * @return このBuilderインスタンス
     */
    public HttpRequestBuilder urlParam(String name, String value) {
        // name and value are taken literally. Only the first "{name}" is replaced.
        String regex = Pattern.quote("{" + name + "}");
        String url = request.getUrl().replaceFirst(regex, Matcher.quoteReplacement(value));
        request.setUrl(url);
        return this;
    }

}
