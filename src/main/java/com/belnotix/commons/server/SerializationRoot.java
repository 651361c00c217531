/*
 * Runtime-kept method marker naming the JSON key that the method's response is read from.
 */
package com.belnotix.commons.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SerializationRoot {
    String value();
}
