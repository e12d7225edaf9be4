/*
 * Shared timing and interpolators for touch-feedback listeners. The interpolators are static, so
 * every listener instance reuses the same objects.
 */
package com.renrinex.common.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public abstract class BaseBounceTouchEffect implements View.OnTouchListener {

    protected static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * A tension of 10 makes the release overshoot strongly before it settles.
     */
    protected static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(10);


    /**
     * Milliseconds, applied to the view's property animator on each touch.
     */
    protected static final long ANIMATION_DURATION = 200;
}
