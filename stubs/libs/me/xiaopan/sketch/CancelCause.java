/*
 * Stand-in for the Sketch image library (not served by any registry): why a load was cancelled.
 */
package me.xiaopan.sketch;

public enum CancelCause {
    NORMAL
}
