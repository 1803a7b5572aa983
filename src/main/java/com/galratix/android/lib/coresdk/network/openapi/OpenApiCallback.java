/*
 * Routes an OpenAPI response to onSuccess or onFailure. The body is first parsed into the model
 * class so its header.resultCode can be checked. A non-2xx status or a nonzero resultCode makes
 * the same body be parsed again as ErrorModel. Before onFailure is called, an empty reason on that
 * ErrorModel is filled in from the error-code table. Exceptions from parsing or from the subclass
 * callbacks end in onError.
 */
package com.galratix.android.lib.coresdk.network.openapi;

import com.galratix.android.lib.coresdk.network.HttpCallback;
import com.galratix.android.lib.coresdk.network.HttpResponse;
import com.galratix.android.lib.coresdk.network.openapi.constant.ErrorMessage;
import com.galratix.android.lib.coresdk.network.openapi.model.BaseModel;
import com.galratix.android.lib.coresdk.network.openapi.model.ErrorModel;
import com.galratix.android.lib.coresdk.parser.JsonParser;
import com.galratix.android.lib.coresdk.utility.StringUtil;

/**
 * OpenAPI向けAPIのコールバック基底クラス.
 *
 * @param <T> レスポンスの変換先のモデル
 */
public abstract class OpenApiCallback<T extends BaseModel> extends HttpCallback {

    /** レスポンス変換先のクラスインスタンス */
    private Class<T> clazz;


    /**
     * コンストラクタ.
     */
    public OpenApiCallback(T... models) {
        // As in AppAdminCallback, the component type of the compiler-built varargs array yields
        // the concrete model class.
        this.clazz = (Class<T>) models.getClass().getComponentType();
    }


    /**
     * APIが成功したときのコールバック
     * レスポンスコード200番台、かつresultCodeが0のとき成功と判定する
     *
     * @param model 正常時のレスポンス
     */
    public abstract void onSuccess(T model);


    /**
     * APIが失敗したときのコールバック
     * レスポンスコードが200番でない、または200番でもresultCodeが0以外のときに失敗と判定する
     *
     * @param model エラー時のレスポンス
     */
    public abstract void onFailure(ErrorModel model);


    @Override
    public void onStart() {
    }


    @Override
    public void onResponse(HttpResponse response) {
        try {
            // The body is decoded on error statuses as well, because the error details are read
            // from it.
            String body = new String(response.getBody());
            JsonParser jsonParser = new JsonParser();
            BaseModel model = jsonParser.parse(body, clazz);

            // If the parsed model or its header is null, this line throws and the response ends in
            // onError rather than onFailure.
            if (!response.isSuccess() || model.header.resultCode != 0) {

                // Same body, second parse, so the error fields are read even when the success
                // model class does not declare them.
                ErrorModel errorModel = jsonParser.parse(body, ErrorModel.class);
                compensateReason(errorModel);
                onFailure(errorModel);
            } else {
                // レスポンスのJsonのresultCodeが0の場合
                onSuccess((T) model);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * エラーコードから理由に設定するための値を取得.
     * レスポンスから理由が読み取れなかった場合、エラーコードから理由が取得できる場合は理由を補完する。
     * 理由が取得できない場合は何もしない。
     *
     * @param error レスポンスのJsonから読み取ったエラー理由
     */
    private void compensateReason(ErrorModel error) {
        if (error == null ||  error.body == null) {
            return;
        }

        // Only an empty reason is replaced; a reason sent by the server is kept.
        if (StringUtil.isEmpty(error.body.reason)) {
            // An unknown code gives null, and the reason then stays empty.
            ErrorMessage message = ErrorMessage.getErrorMessage(error.body.code);

            if (message == null) {
                return;
            }

            error.body.reason = message.getReason();
        }
    }
}
