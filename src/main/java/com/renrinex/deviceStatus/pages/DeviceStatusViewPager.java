/*
 * Reports a ViewPager's swipe progress to one PageMoveListener in three forms: continuous movement
 * between a page and its right neighbour, a half change when a drag crosses the midpoint between
 * two pages, and a full change once scrolling settles. currentPosition is the page considered
 * current by the midpoint rule; setItemPosition resets it for programmatic jumps, and
 * notifyDataSetChanged hands it to the listener. Every callback is skipped while no listener is
 * set.
 */
package com.renrinex.deviceStatus.pages;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DeviceStatusViewPager extends ViewPager {
    /**
     * Fraction of a page width that a drag must pass before the neighbouring page counts as
     * current.
     */
    private static final float CHANGE_STATE_LIMIT_OFFSET = 0.5f;
    private static final int NEXT_POSITION = 1;
    private static final int CORRECT_INDEX_VALUE = 1;

    private PageMoveListener listener;
    private int currentPosition = 0;
    private int currentPage = 0;

    public DeviceStatusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scroll listener is attached in the constructor, so tracking is active for any
        // adapter set later.
        attachChangePageListener();
    }

    public DeviceStatusViewPager(Context context) {
        this(context, null);
    }

    public void setListener(PageMoveListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        if (listener != null) {
            listener.onDataSetChange(currentPosition);
        }
    }

    private void attachChangePageListener() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Movement is reported only when a right neighbour exists: with 3 pages, positions
                // 0 and 1 report 0→1 and 1→2, while position 2 reports nothing.
                if (position < getAdapter().getCount() - CORRECT_INDEX_VALUE) {
                    notifyMove(positionOffset, position, position + NEXT_POSITION);
                }

                // Trace: currentPosition is 0; dragging to position 0 with offset 0.6 sets it to 1
                // and fires one half change, and later callbacks at position 0 no longer match;
                // easing back to offset 0.4 with 0 < 1 sets it to 0 and fires again.
                if (position == currentPosition && positionOffset > CHANGE_STATE_LIMIT_OFFSET) {
                    currentPosition = position + CORRECT_INDEX_VALUE;
                    changeInfoOverlay(currentPosition);
                } else if (position < currentPosition && positionOffset < CHANGE_STATE_LIMIT_OFFSET) {
                    currentPosition = position;
                    changeInfoOverlay(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The full change uses getCurrentItem at idle, which is the page the scroll
                // settled on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    notifyPageChange(getCurrentItem());
                }
            }
        });
    }

    private void changeInfoOverlay(int currentPosition) {
        if (listener != null) {
            listener.onHalfPageChange(currentPosition);
        }
    }

    private void notifyMove(float positionOffset, int currentPosition, int nextPosition) {
        if (listener != null) {
            listener.onPageMove(positionOffset, currentPosition, nextPosition);
        }
    }

    private void notifyPageChange(int currentPosition) {
        if (listener != null) {
            listener.onFullPageChange(currentPosition);
        }
    }

    /**
     * The tracked positions are updated before the animated scroll starts; the full change is
     * still reported when the scroll goes idle.
     */
    public void setItemPosition(int position) {
        currentPage = position;
        currentPosition = position;
        setCurrentItem(position, true);
    }

    public interface PageMoveListener {
        void onHalfPageChange(int currentPage);

        void onFullPageChange(int currentPage);

        void onDataSetChange(int currentPosition);

        void onPageMove(float offset, int currentPosition, int nextPosition);
    }
}
