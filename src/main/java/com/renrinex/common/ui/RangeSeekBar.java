/*
 * Draws a two-thumb range bar whose selection is kept as two fractions of the span between the
 * absolute ends, with normalizedMin ≤ normalizedMax, both in [0, 1]. Values are converted to and
 * from these fractions on each get and set, and to screen x on each draw and touch. Touch handling
 * picks the nearer thumb on press and moves it on each move without letting it pass the other. On
 * release it calls the change listener. An optional text provider supplies a label drawn above
 * each thumb.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrinex.R;

/**
 * A bar with two thumbs selecting a sub-range of [absoluteMin, absoluteMax]. The listener is told
 * when a dragged thumb is released; setting values from code notifies nobody.
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int MIN_INDEX = 0;
    private static final int MAX_INDEX = 1;
    private static final int NONE = -1;
    private static final float THUMB_RADIUS_DP = 12f;
    private static final float LINE_HEIGHT_DP = 4f;
    private static final float TEXT_SIZE_SP = 14f;
    private static final float TEXT_GAP_DP = 6f;
    private static final int DISABLED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float textGap;
    private final int activeColor;
    private final int inactiveColor;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private int pressedThumb = NONE;
    private HandleTextProvider<T> handleTextProvider;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        lineHeight = LINE_HEIGHT_DP * density;
        textGap = TEXT_GAP_DP * density;
        textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        activeColor = getResources().getColor(R.color.leeo_blue);
        inactiveColor = getResources().getColor(R.color.light_grey);
        textPaint.setColor(getResources().getColor(R.color.slate_grey));
        // Until setRangeValues is called, the ends are the Integers 0 and 100 whatever T is, and
        // toValue then returns Integers.
        absoluteMinValue = (T) Integer.valueOf(0);
        absoluteMaxValue = (T) Integer.valueOf(100);
    }

    /**
     * Sets the bar's ends and selects the whole range.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * Clamped to the bar and to the current max thumb.
     */
    public void setSelectedMinValue(T value) {
        // toNormalized already clamps to [0, 1]. The min with normalizedMax keeps the thumbs from
        // crossing, so a value above the max thumb lands on it.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    /**
     * Clamped to the bar and to the current min thumb.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setHandleTextProvider(HandleTextProvider<T> handleTextProvider) {
        this.handleTextProvider = handleTextProvider;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private double toNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        // Equal ends would divide by zero, so every value maps to the start of the bar.
        if (range == 0d) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    private float lineLeft() {
        // The track is inset by one thumb radius on each side, so a thumb at either end is drawn
        // fully inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - lineLeft();
    }

    private float toScreenX(double normalized) {
        return (float) (lineLeft() + normalized * lineWidth());
    }

    private double screenXToNormalized(float x) {
        float width = lineWidth();
        // A zero or negative width, as before layout, maps every x to 0. Otherwise x is clamped to
        // the track.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - lineLeft()) / width));
    }

    private float textHeight() {
        return textPaint.getFontSpacing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height stacks one text line, the gap and a thumb diameter. The minimum width fits two
        // thumbs side by side.
        int height = (int) (textHeight() + textGap + 2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        int width = (int) (4 * thumbRadius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = isEnabled() ? 255 : DISABLED_ALPHA;
        // Thumb centres sit one thumb radius below the label row and its gap.
        float centerY = getPaddingTop() + textHeight() + textGap + thumbRadius;
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);

        paint.setColor(inactiveColor);
        // setColor replaces the alpha, so the alpha is applied again after each colour change.
        paint.setAlpha(alpha);
        canvas.drawRect(lineLeft(), centerY - lineHeight / 2, lineLeft() + lineWidth(), centerY + lineHeight / 2, paint);
        paint.setColor(activeColor);
        paint.setAlpha(alpha);
        // The active part spans only between the two thumbs and is drawn over the full-length grey
        // track.
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minX, centerY, thumbRadius / 2, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius / 2, paint);

        if (handleTextProvider != null) {
            drawHandleTexts(canvas, minX, maxX, alpha);
        }
    }

    /**
     * Each text is centred over its thumb, kept inside the view and pushed apart if they overlap.
     */
    private void drawHandleTexts(Canvas canvas, float minX, float maxX, int alpha) {
        String minText = handleTextProvider.getHandleText(this, MIN_INDEX, getSelectedMinValue());
        String maxText = handleTextProvider.getHandleText(this, MAX_INDEX, getSelectedMaxValue());
        float minHalf = textPaint.measureText(minText) / 2;
        float maxHalf = textPaint.measureText(maxText) / 2;
        float minTextX = clampTextX(minX, minHalf);
        float maxTextX = clampTextX(maxX, maxHalf);
        // Overlap measures how far the min label's right edge, plus textGap, reaches past the max
        // label's left edge. Example: centres 100 and 120, half-widths 20 and gap 6 give overlap =
        // 126 − 100 = 26. The centres then move to 87 and 133, leaving exactly textGap between the
        // labels.
        float overlap = (minTextX + minHalf + textGap) - (maxTextX - maxHalf);
        if (overlap > 0) {
            minTextX -= overlap / 2;
            maxTextX += overlap / 2;
        }
        // ascent is negative, so subtracting it puts the top of the text at the top padding.
        float baseline = getPaddingTop() - textPaint.ascent();
        textPaint.setAlpha(alpha);
        canvas.drawText(minText, minTextX, baseline, textPaint);
        canvas.drawText(maxText, maxTextX, baseline, textPaint);
    }

    private float clampTextX(float x, float halfWidth) {
        // Keeps the label centre at least half its width away from each padded edge.
        return Math.max(getPaddingLeft() + halfWidth, Math.min(getWidth() - getPaddingRight() - halfWidth, x));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Not consuming the event while disabled leaves the gesture to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once a thumb is grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving on press makes a tap jump the nearer thumb to the touch point.
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A cancelled gesture keeps the thumb where the last move left it. Only a real
                    // release applies the final position.
                    moveThumb(event.getX());
                }
                // nearestThumb always picks a thumb on press, so this is false only when this view
                // saw no press before the release.
                boolean wasDragging = pressedThumb != NONE;
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                if (wasDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
        }
        // Consuming every event while enabled keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * With both thumbs on one spot, a touch left of it takes the min thumb and right of it the max.
     */
    private int nearestThumb(float x) {
        float minDistance = Math.abs(x - toScreenX(normalizedMin));
        float maxDistance = Math.abs(x - toScreenX(normalizedMax));
        if (minDistance == maxDistance) {
            // Equal distances also occur with separate thumbs when the touch is exactly midway
            // between them. x is then right of the min thumb, so the max thumb is taken.
            return x < toScreenX(normalizedMin) ? MIN_INDEX : MAX_INDEX;
        }
        return minDistance < maxDistance ? MIN_INDEX : MAX_INDEX;
    }

    private void moveThumb(float x) {
        double normalized = screenXToNormalized(x);
        if (pressedThumb == MIN_INDEX) {
            // Each thumb is clamped at the other, so dragging past it pins the two thumbs
            // together.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else if (pressedThumb == MAX_INDEX) {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
    }

    public interface HandleTextProvider<T extends Number> {
        /**
         * index is MIN_INDEX or MAX_INDEX, and the text is asked for again on every draw.
         */
        String getHandleText(RangeSeekBar<T> bar, int index, T value);
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
