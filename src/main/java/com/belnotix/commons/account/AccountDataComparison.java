/*
 * Runtime-retained field marker giving each account field one comparison rule, SMALLER, NOT_EQUAL
 * or BIGGER, for code that reads it by reflection.
 */
package com.belnotix.commons.account;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AccountDataComparison {
    ComparisonType value();

    public static enum ComparisonType {
        SMALLER, NOT_EQUAL, BIGGER;
    }
}
