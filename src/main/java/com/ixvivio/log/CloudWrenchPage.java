/*
 * Holds page-name string constants; only the splash page name is defined so far.
 */
package com.ixvivio.log;

/**
 * 页面名称
 */
public class CloudWrenchPage {

    public static final String SPLASH = "Splash";
}
