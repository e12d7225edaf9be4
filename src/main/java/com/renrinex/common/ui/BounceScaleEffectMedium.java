/*
 * A touch listener that shrinks a view to 95% on press and springs it back to full size, with an
 * overshoot, on release or cancel.
 */
package com.renrinex.common.ui;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;

public class BounceScaleEffectMedium extends BaseBounceTouchEffect {

    private static final float NORMAL_SCALE = 1.0f;
    private static final float PRESS_SCALE = 0.95f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Sets the duration on the view's shared property animator before the scale calls below
        // reuse it.
        v.animate().setDuration(ANIMATION_DURATION);

        // Other actions, such as moves, change nothing, so the view stays shrunk until it is
        // released or the touch is cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressScale(v, DECELERATE_INTERPOLATOR);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setNormalScale(v, OVERSHOOT_INTERPOLATOR);
                break;
        }

        // Returns false so the touch is not consumed and the view's own click handling still runs.
        return false;
    }

    private void setNormalScale(View v, TimeInterpolator interpolator) {
        v.animate().setInterpolator(interpolator).scaleX(NORMAL_SCALE).scaleY(NORMAL_SCALE);
    }

    private void setPressScale(View v, TimeInterpolator interpolator) {
        v.animate().setInterpolator(interpolator).scaleX(PRESS_SCALE).scaleY(PRESS_SCALE);
    }
}
