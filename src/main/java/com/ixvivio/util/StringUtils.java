/*
 * Holds one helper that turns a null String into an empty one.
 */
package com.ixvivio.util;

public class StringUtils {


    /**
     * 字符串为 null 时返回空字符串，否则原样返回
     */
    public static String makeSafe(String value) {
        return (value == null) ? "" : value;
    }
}
