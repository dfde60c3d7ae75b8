/*
 * Kept at runtime and allowed only on types, because RiverRouter reads it by reflection from
 * handler classes.
 */
package com.lanrato.riversdk.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The path RiverRouter finds a handler class by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RiverRoute {
    String path();
}
