/*
 * Runtime class annotation giving a page the name its analytics events are reported under.
 */
package com.ixvivio.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageName {
    /**
     * 页面名称
     */
    String value();

}
