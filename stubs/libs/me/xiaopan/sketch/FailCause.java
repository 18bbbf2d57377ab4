/*
 * Stand-in for the Sketch image library (not served by any registry): why a load failed.
 */
package me.xiaopan.sketch;

public enum FailCause {
    URI_NO_SUPPORT, DECODE_FAIL
}
