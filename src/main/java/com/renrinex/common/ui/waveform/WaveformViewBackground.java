/*
 * View that turns a buffer of audio samples into evenly spaced vertical bars centred on its
 * midline. setData keeps the buffer; once onSizeChanged has fixed the bar count from the width,
 * each chunk of samples is averaged into a bar height. A later size change recomputes from the
 * kept buffer. Each computed list goes to the data-ready listener, and onDraw paints up to
 * barCount bars from it.
 */
package com.renrinex.common.ui.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.renrinex.R;

import java.util.ArrayList;

public class WaveformViewBackground extends View {

    private static final int MINIMAL_BAR_SIZE = 1;
    private static final int HALF = 2;
    private static final float DEFAULT_BAR_SIZE = 3f;
    private static final float DEFAULT_BAR_SEPARATOR = 1f;
    private static final float DEFAULT_PAINT_STROKE = 0f;
    private WaveformView.OnWaveformDataReadyListener dataReadyListener;
    private ArrayList<Double> sampleList = new ArrayList<>();
    private Rect barRect;
    private Paint paint;
    private int width;
    private int height;
    private int barSeparatorWidth;
    private int barWidth;
    private int greyColor;
    private float scale;
    private float paintStroke;
    private int barCount;
    private double[] buffer;
    private int bytesRead;

    public WaveformViewBackground(Context context) {
        this(context, null);
    }

    public WaveformViewBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformViewBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before init, because init applies paintStroke to the paint.
        readAttributes(context, attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 is the bar width, 2 the separator and 1 the stroke. The 3, 1 and 0 px
            // defaults apply only when attrs is present but lacks that attribute.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveformView);
            //noinspection ResourceType
            barWidth = Math.round(typedArray.getDimension(0, DEFAULT_BAR_SIZE));
            //noinspection ResourceType
            barSeparatorWidth = Math.round(typedArray.getDimension(2, DEFAULT_BAR_SEPARATOR));
            //noinspection ResourceType
            paintStroke = typedArray.getDimension(1, DEFAULT_PAINT_STROKE);
            typedArray.recycle();
        }
    }

    public void setData(double[] buffer, int bytesRead) {
        this.buffer = buffer;
        this.bytesRead = bytesRead;
        calculateData(buffer, bytesRead);
        invalidate();
    }

    /**
     * Computes data for drawing
     */
    private void calculateData(@NonNull double[] buffer, @NonNull int bytesRead) {
        // barCount stays 0 until the first non-zero size, so data set earlier is only stored here
        // and computed later in onSizeChanged. Height is already set by the time barCount is
        // non-zero.
        if (barCount != 0) {
            sampleList.clear();
            sampleList.ensureCapacity(barCount);
            // Integer division, kept at least 1 so a buffer with fewer samples than bars gives
            // one bar per sample.
            final int samplesPerBar = Math.max(1, bytesRead / barCount);
            // Example: 1000 samples over 75 bars gives 13 samples per bar. That makes 76 full bars
            // plus a bar for the 12 leftover samples, 77 entries in all, of which onDraw shows the
            // first 75.
            int counter = 0;
            long samplesSum = 0;
            // Each sample is scaled by the view height, so 0.5 in a 200 px view adds 100. On a
            // density 3 screen a silent sample still adds 3. Because samplesSum is a long, each +=
            // drops the fraction of the running total.
            for (int i = 0; i < bytesRead; i++) {
                // count samples in current bar chunk
                counter++;

                /* add each sample's amplitude (abs value) to sum,
                but at least the minimal bar size
                 */
                samplesSum += Math.max(Math.abs(buffer[i] * height), MINIMAL_BAR_SIZE * scale);
                // Dividing the long sum is integer division, so each bar height is a whole number
                // of pixels before it becomes a double.
                if (counter == samplesPerBar) {
                    // if we reached samples per chunk -> cut the bar
                    final double barValue = samplesSum / samplesPerBar;
                    // add it to view list and reset values
                    sampleList.add(barValue);
                    counter = 0;
                    samplesSum = 0;
                }
            }
            // if we have rest in samples, put it in one more bar
            // for not 'throwing out' part of audio data
            if (counter > 0) {
                // The remainder is divided by samplesPerBar, not by its own count, so 12 leftover
                // samples with 13 per bar come out at 12/13 of their mean.
                final double barValue = samplesSum / samplesPerBar;
                sampleList.add(barValue);
            }
            if (dataReadyListener != null) {
                // The listener gets this view's own list, which the next computation clears and
                // refills.
                dataReadyListener.onDataReady(sampleList);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            width = w;
            height = h;
            final int barChunkWidth = barWidth + barSeparatorWidth;
            // For example, a 300 px width with 3 px bars and 1 px gaps gives 300 / 4 = 75 bars.
            // Zero sizes are skipped, so a collapsed view keeps its last bar count.
            barCount = width / barChunkWidth;
            if (buffer != null && bytesRead > 0) {
                // re-compute data after size change
                calculateData(buffer, bytesRead);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int leftPosition = 0;
        if (width != 0 && height != 0 && !sampleList.isEmpty()) {
            for (int i = 0; i < barCount; i++) {
                int value = getValueFromList(i);
                // Centres each bar vertically: a height of 200 and a value of 100 give a top of 50
                // and a bottom of 150.
                final int topPosition = (height - value) / HALF;
                barRect.set(leftPosition, topPosition, leftPosition + barWidth, topPosition + value);
                canvas.drawRect(barRect, paint);
                leftPosition += barWidth + barSeparatorWidth;
            }
        }
    }

    private int getValueFromList(int i) {
        int result = 0;
        // Indexes past the computed list yield 0, which draws an empty bar while the left edge
        // still advances.
        if (i < sampleList.size()) {
            result = sampleList.get(i).intValue();
        }
        return result;
    }

    private void init() {
        greyColor = getResources().getColor(R.color.light_grey);
        scale = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(paintStroke);
        paint.setColor(greyColor);
        barRect = new Rect();
    }

    public void setOnDataReadyListener(WaveformView.OnWaveformDataReadyListener dataReadyListener) {
        this.dataReadyListener = dataReadyListener;
    }
}
