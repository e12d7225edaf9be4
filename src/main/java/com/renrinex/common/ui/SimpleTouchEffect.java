/*
 * Touch listener that dims a view to half opacity while it is pressed and restores full opacity on
 * release or cancel.
 */
package com.renrinex.common.ui;

import android.view.MotionEvent;
import android.view.View;

public class SimpleTouchEffect implements View.OnTouchListener {
    private static final float NORMAL_BACKGROUND_ALPHA = 1.0f;
    private static final float PRESSED_BACKGROUND_ALPHA = 0.5f;


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_BACKGROUND_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(NORMAL_BACKGROUND_ALPHA);
                break;
        }

        // Returning false leaves the event to the view's own handling, so clicks still work.
        return false;
    }
}
