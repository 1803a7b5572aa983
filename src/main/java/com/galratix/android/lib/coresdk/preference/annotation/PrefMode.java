/*
 * Class annotation retained at run time, holding an int file mode such as the Context.MODE_PRIVATE
 * used by the auth preference classes.
 */
package com.galratix.android.lib.coresdk.preference.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * プリファレンスファイルのモード（Context.MODE_PRIVATE 等）。PrefName と共に指定する。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrefMode {
    int value();
}
