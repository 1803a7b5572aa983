/*
 * Clears every entry in the shared Volley request cache, getting the queue through getRequestQueue
 * so that no queue is created just to be emptied.
 */
package com.galratix.asdk.core.anystore.util;

import com.android.volley.RequestQueue;
import com.galratix.asdk.core.store.DmmRequestHolder;

/**
 * Volley のキャッシュ操作
 */
public final class VolleyCacheUtil {

    private VolleyCacheUtil() {
    }

    /**
     * プロセスの RequestQueue のキャッシュをすべて削除します。RequestQueue が未作成なら何もしません。
     */
    public static void removeAllCache() {
        RequestQueue queue = DmmRequestHolder.getRequestQueue();
        if (queue != null) {
            queue.getCache().clear();
        }
    }
}
