package com.galratix.android.lib.coresdk.utility;

import java.io.Closeable;
import java.io.IOException;

/**
 * リソースに関するユーティリティクラス。
 */
public final class ResourceUtil {

    private ResourceUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * null と close 時の IOException を無視して閉じる。
     * @param closeable 閉じる対象
     */
    public static void safetyClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 閉じられない場合は何もしない
        }
    }
}
