/*
 * A checked exception that carries key/value extras beside the message and cause. Each constructor
 * except the no-argument one stores its varargs pairs in a list, and toString appends them in that
 * order after the usual text.
 */
package com.galratix.android.lib.coresdk;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ライブラリ共通の例外。
 * <p>
 * 追加情報（キーと値の組）を保持し、文字列表現に含める。
 */
public class AppCoreException extends Exception {

    /** 追加情報 */
    private final List<Pair<String, ?>> extras = new ArrayList<>();

    public AppCoreException() {
        super();
    }

    public AppCoreException(String message, Throwable cause, Pair<String, ?>... extras) {
        super(message, cause);
        addExtras(extras);
    }

    public AppCoreException(String message, Pair<String, ?>... extras) {
        super(message);
        addExtras(extras);
    }

    public AppCoreException(Throwable cause, Pair<String, ?>... extras) {
        super(cause);
        addExtras(extras);
    }

    private void addExtras(Pair<String, ?>[] pairs) {
        // A null array, as from an explicit (Pair[]) null argument, is skipped; an empty one adds
        // nothing.
        if (pairs != null) {
            extras.addAll(Arrays.asList(pairs));
        }
    }

    /**
     * 例外の文字列表現に追加情報を付けて返す。例: "...ParseException: 変換できません。 [type=Integer, value=abc]"
     */
    @Override
    public String toString() {
        // With no extras the text is exactly Throwable.toString.
        if (extras.isEmpty()) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder(super.toString()).append(" [");
        for (int i = 0; i < extras.size(); i++) {
            Pair<String, ?> pair = extras.get(i);
            // A comma goes before every pair but the first, so pairs a=1 and b=2 give " [a=1,
            // b=2]"; a null value prints as null.
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(pair.first).append('=').append(pair.second);
        }
        return sb.append(']').toString();
    }
}
