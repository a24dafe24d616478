/*
 * Both startScroll overloads pass the scrollSpeed constant to the base Scroller, so a 500 ms
 * request and a request with no duration both finish in 10 ms. The constructors only forward to
 * Scroller.
 */
package com.welrevia.pizzaappdemo.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that completes every scroll in a fixed, very short duration,
 * ignoring the requested duration.
 */
public class FastScroller extends Scroller {

    /**
     * Duration in milliseconds, as Scroller.startScroll expects.
     */
    private final int scrollSpeed = 10;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FastScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollSpeed);
    }

    /**
     * The four-argument overload is overridden too, so callers that omit the duration do not fall
     * back to Scroller's default.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollSpeed);
    }
}
