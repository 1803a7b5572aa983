/*
 * Routes an HTTP response to one of three subclass callbacks: a non-2xx status goes to onFailure,
 * otherwise the body is parsed into the model class and sent to onOK when its result is "OK" and
 * to onNG for any other value, null included. Exceptions raised while parsing or inside those
 * callbacks end in onError. The model class is captured once in the constructor from the varargs
 * array type, so subclasses never pass a Class object.
 */
package com.galratix.android.lib.coresdk.network.appadmin;

import com.galratix.android.lib.coresdk.network.HttpCallback;
import com.galratix.android.lib.coresdk.network.HttpResponse;
import com.galratix.android.lib.coresdk.network.appadmin.model.BaseModel;
import com.galratix.android.lib.coresdk.parser.JsonParser;

/**
 * AppAdmin向けAPIのコールバック基底クラス.
 *
 * @param <T> レスポンスの変換先のモデル
 */
public abstract class AppAdminCallback<T extends BaseModel> extends HttpCallback {

    /** レスポンス変換先のクラスインスタンス */
    private Class<T> clazz;


    /**
     * コンストラクタ.
     *
     * @param models レスポンス変換先の型を取得するための可変長引数. 通常は何も渡さない
     */
    public AppAdminCallback(T... models) {
        // The caller's compiler creates the varargs array with the inferred type argument, so new
        // AppAdminCallback<Foo>() { ... } with no arguments still yields Foo.class here; if T is
        // not concrete at the call site, its erasure is used instead.
        this.clazz = (Class<T>) models.getClass().getComponentType();
    }


    /**
     * レスポンスコード200番台かつレスポンス返却文字列のresultがOKで正常返却の場合.
     * レスポンスボディに応じた独自の処理は、このメソッドをオーバーライドして実装する
     *
     * @param model 正常時のレスポンス
     */
    public abstract void onOK(T model);


    /**
     * レスポンスコード200番台かつレスポンス返却文字列のresultがOK以外の場合.
     *
     * @param model 異常時のレスポンス
     */
    public abstract void onNG(BaseModel model);


    /**
     * レスポンスコードが200番台以外処理の場合.
     * レスポンスコードに応じた独自の処理は、このメソッドをオーバーライドして実装する
     */
    public abstract void onFailure();


    @Override
    public void onStart() {
    }

    @Override
    public final void onResponse(HttpResponse response) {
        try {
            // レスポンスコードが200番台以外処理の場合
            if (!response.isSuccess()) {
                onFailure();
                return;
            }

            // new String(byte[]) decodes with the platform default charset.
            String body = new String(response.getBody());
            BaseModel model = new JsonParser().parse(body, clazz);

            // レスポンスのJsonのresultがOKの場合
            if ("OK".equals(model.result)) {
                // This cast is unchecked; it relies on parse having built an instance of clazz.
                onOK((T) model);

                // レスポンスのJsonのresultがNG又はnullの場合
            } else {
                onNG(model);
            }

        } catch (Exception e) {
            // onOK, onNG and onFailure run inside this try, so an exception thrown by a subclass
            // callback also arrives here.
            onError(e);
        }
    }
}
