/*
 * Draws a horizontally centred row of dots, one per page of the attached ViewPager's adapter, with
 * the current page's dot fully opaque and the others faded. setViewPager registers a page listener
 * that only triggers a redraw. onMeasure and onDraw each read the page count and current item from
 * the pager on demand, so nothing about the pages is cached here. With no pager or no adapter the
 * count is 0, so the view measures to its padding and draws nothing.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots for a ViewPager: one dot per page, the current one opaque.
 */
public class CircleIndicator extends View {
    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_GAP_DP = 8f;
    private static final int INACTIVE_ALPHA = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Selecting a page only needs a repaint, since onDraw reads the current item from the
            // pager itself.
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = DOT_RADIUS_DP * density;
        gap = DOT_GAP_DP * density;
        paint.setColor(Color.WHITE);
    }

    /**
     * May be called again for the same pager after its page count changed.
     */
    public void setViewPager(ViewPager pager) {
        // Removing the listener first means switching pagers, or attaching the same pager again,
        // does not leave an extra registration behind.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        // The width depends on the page count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages at density 2 (radius 8 px, gap 16 px) this is 3 × 16 + 2 × 16 = 80 px, plus
        // the horizontal padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        // Centring uses the whole view width, and x starts at the first dot's centre, one radius
        // in from the row's left edge.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == current ? 255 : INACTIVE_ALPHA);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
