package com.renrinex.deviceStatus.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Fires the listener for a downward fling that stays within 200 px sideways, travels over 50 px
 * down and moves faster than 200 px/s vertically.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

  private static final int SWIPE_MIN_DISTANCE = 50;
  private static final int SWIPE_MAX_OFF_PATH = 200;
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;

  private SwipeGestureDetectorListener listener;


  public SwipeGestureDetector(SwipeGestureDetectorListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    // The framework can pass a null start event, so such flings are ignored.
    if (e1 == null || e2 == null)
      return false;

    // horizontal distance can't be very high
    float dev = Math.abs(e1.getX() - e2.getX());

    // vertical distance should be high enough to qualify for swipe gesture
    float dist = e1.getY() - e2.getY();

    if (dev > SWIPE_MAX_OFF_PATH)
      return false;

    if (-dist > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

      // (-dist) > Some value indicates that user swiped from top to bottom
      onDownSwipe();
    }

    // Always reports the fling as unconsumed, even when a swipe was detected.
    return false;
  }

  private void onDownSwipe() {
    if (listener != null)
      listener.onDownSwipeDetected();
  }

  public interface SwipeGestureDetectorListener {
    void onDownSwipeDetected();
  }
}
