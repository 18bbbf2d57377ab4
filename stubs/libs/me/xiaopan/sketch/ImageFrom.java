/*
 * Stand-in for the Sketch image library (not served by any registry): where a loaded image came from.
 */
package me.xiaopan.sketch;

public enum ImageFrom {
    NETWORK, LOCAL
}
