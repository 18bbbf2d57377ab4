/*
 * Runtime-readable class marker that lets a page without a name skip page analytics.
 */
package com.ixvivio.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DisabledAnalyticsPage {
}
