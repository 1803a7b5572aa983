/*
 * Field annotation retained at run time so the preference key can be read from each field by
 * reflection.
 */
package com.galratix.android.lib.coresdk.preference.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * プリファレンスのキー。未指定の場合はフィールド名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrefKey {
    String value();
}
