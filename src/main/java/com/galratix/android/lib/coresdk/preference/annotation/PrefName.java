/*
 * Class annotation retained at run time with the preference file name, e.g. dmmsdk_auth_token on
 * TokenPreference.
 */
package com.galratix.android.lib.coresdk.preference.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * プリファレンスファイル名。未指定の場合はデフォルトのプリファレンス。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrefName {
    String value();
}
