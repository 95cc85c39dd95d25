/*
 * Runtime-retained annotation for types or fields, carrying an optional name string that defaults
 * to empty.
 */
package com.bravatix.bravatix.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBField {
    String name() default "";
}
