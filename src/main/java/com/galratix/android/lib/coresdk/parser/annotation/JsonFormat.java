/*
 * Field annotation retained at run time so the parser can read the date pattern by reflection.
 */
package com.galratix.android.lib.coresdk.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Date型フィールドの書式（SimpleDateFormat）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonFormat {
    String value();
}
