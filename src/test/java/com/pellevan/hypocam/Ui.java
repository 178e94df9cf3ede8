package com.pellevan.hypocam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/** What a user does on the screen, for the tests. */
public class Ui {
    /** A finger down and up at the centre of child, inside the view that handles the touch. */
    public static void tap(View parent, View child) {
        // Runs pending main-thread work first, so layout and window positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        // The centre of the child in the parent's coordinates, which dispatchTouchEvent on the
        // parent expects.
        float x = c[0] - p[0] + child.getWidth() / 2f, y = c[1] - p[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it goes down, so the press stays short.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A click; then the main thread runs, as ButterKnife's clicks take no other until it has. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down and lifted on the slider at this fraction of its track. */
    public static void slide(android.widget.SeekBar bar, float fraction) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fraction 0 is the left end of the track inside the padding and 1 is the right end.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main thread and the background work run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass delivers work posted to the main thread, for example results from background
        // threads. The deadline uses wall-clock time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // Fails with "timed out" if the condition still does not hold after the last check.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
