/*
 * Tests the splash delay by moving the clock with AppTestSupport.advance. MainActivity must start
 * exactly 2000 ms after the splash resumes, and the splash then finishes. A pause holds the
 * pending jump, and resume starts a new full 2000 ms wait rather than the time that was left.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.ixvivio.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainAfterTwoSecondsNotBefore() throws Exception {
        AppTestSupport.freshApp();
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock to 1999 ms after start, minus whatever setup already used; if setup took
        // 10 ms, this advances 1989, so the check lands one millisecond before the deadline.
        advance(start + 1999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pauseHoldsTheJumpAndResumeRearmsIt() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The pause comes 1500 ms into the wait, and 5000 more ms pass with no launch. After
        // resume, 1999 ms still start nothing, so the remaining 500 ms were not kept.
        advance(1500);
        controller.pause();
        advance(5000);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        long resumed = SystemClock.uptimeMillis();
        controller.resume();
        advance(resumed + 1999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        advance(1);
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
