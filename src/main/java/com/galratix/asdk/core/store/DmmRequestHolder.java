package com.galratix.asdk.core.store;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * プロセスで唯一の Volley の RequestQueue を保持します。
 */
public final class DmmRequestHolder {

    private static RequestQueue sRequestQueue;

    private DmmRequestHolder() {
    }

    /**
     * RequestQueue を取得します。初回呼び出し時に Application Context で作成します。
     *
     * @param context Context
     * @return プロセスで唯一の RequestQueue
     */
    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * 作成済みの RequestQueue を取得します。作成はしません。
     *
     * @return RequestQueue（未作成の場合は null）
     */
    public static synchronized RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
