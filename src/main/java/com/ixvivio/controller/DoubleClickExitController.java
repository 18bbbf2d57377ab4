/*
 * Reports whether a back press came within two seconds of the one before it.
 */
package com.ixvivio.controller;

public class DoubleClickExitController {
    private final static int DOUBLE_CLICK_SPACING_INTERVAL = 2000;// 双击间隔时间
    private long lastClickTime;

    public boolean backPressed() {
        long newClickTime = System.currentTimeMillis();
        long spacingInterval = newClickTime - lastClickTime;
        // The first call compares against 0, so it returns false.
        lastClickTime = newClickTime;
        return spacingInterval <= DOUBLE_CLICK_SPACING_INTERVAL;
    }
}
