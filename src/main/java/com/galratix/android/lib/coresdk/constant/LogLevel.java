/*
 * Maps log level names to Android Log priorities and decides whether a message at a given level
 * should be written. NONE sits below every Android level and turns output off.
 */
package com.galratix.android.lib.coresdk.constant;

import android.util.Log;

import com.galratix.android.lib.coresdk.utility.StringUtil;

/**
 * ログレベルenum定義
 */
public enum LogLevel {

    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARNING(Log.WARN),
    ERROR(Log.ERROR),
    /**
     * -1 is below every Android priority, so isOutput always returns false for a NONE threshold.
     */
    NONE(-1);

    private int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * ログレベル文字列からenum定義を取得
     * @param level ログレベル文字列
     * @return ログレベル
     */
    public static LogLevel getLogLevel(String level) {
        if(StringUtil.isEmpty(level)) {
            return NONE;
        } else {
            for(LogLevel enumLevel : LogLevel.values()) {
                // Matching is case-insensitive against the enum names, so "debug" gives DEBUG, but
                // "warn" gives NONE because the constant is named WARNING.
                if(enumLevel.name().equals(level.toUpperCase())) {
                    return enumLevel;
                }
            }
            return NONE;
        }
    }

    /**
     * ログの出力判定
     * @param level ログ出力レベル
     * @return trueの場合、ログを出力
     */
    public boolean isOutput(LogLevel level) {
        if(level == null) {
            return false;
        }

        // The receiver is the threshold and the argument is the message level: a DEBUG (3)
        // threshold outputs INFO (4) but not VERBOSE (2).
        return (NONE.getLevel() < this.level) && (this.level <= level.getLevel());
    }
}
