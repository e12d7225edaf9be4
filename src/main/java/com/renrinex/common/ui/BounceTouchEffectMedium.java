/*
 * A touch listener that sets a view's alpha to 0.5 on press and back to 1.0 on release or cancel,
 * with no animation of the change.
 */
package com.renrinex.common.ui;

import android.view.MotionEvent;
import android.view.View;

public class BounceTouchEffectMedium extends BaseBounceTouchEffect {

    private static final float NORMAL_BACKGROUND_ALPHA = 1.0f;
    private static final float PRESSED_BACKGROUND_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.animate().setDuration(ANIMATION_DURATION);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_BACKGROUND_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(NORMAL_BACKGROUND_ALPHA);
                break;
        }

        // Returning false lets the view's own touch and click handling run after this feedback.
        return false;
    }
}
