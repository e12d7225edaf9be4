/*
 * Draws a row of vertical bars, one per sample, centred on the view's horizontal midline, plus a
 * thin marker line near the right edge. Samples arrive either through setData or as a listener
 * callback, and each replaces the list and requests a redraw. onSizeChanged works out how many
 * bars fit, and onDraw walks that many slots, so the bar count depends on the width, not on the
 * list length. Bar size and spacing come from layout attributes, which are read before the paints
 * are built.
 */
package com.renrinex.common.ui.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renrinex.R;

import java.util.ArrayList;
import java.util.List;

public class WaveformViewSeek extends View implements WaveformView.OnWaveformDataReadyListener {

  private static final int HALF = 2;
  private static final int MINIMAL_BAR_SIZE = 1;
  private static final float DEFAULT_BAR_SIZE = 3f;
  private static final float DEFAULT_BAR_SEPARATOR = 1f;
  private static final float DEFAULT_PAINT_STROKE = 0;
  private static final float DEFAULT_MARK_SIZE = 2.0f;

  private int width;
  private int height;
  private int barSeparator;
  private int barWidth;

  private int seekColor;
  private int markColor;

  /**
   * Number of bar slots that fit across the width; onSizeChanged sets it and onDraw reads it.
   */
  private int barItemNum;
  private float paintStroke;
  private float scale;
  private float markerSize;

  private List<Double> sampleList = new ArrayList<Double>();
  private Paint seekPaint;
  private Paint markerPaint;
  private Rect barRect;

  public WaveformViewSeek(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Attributes are read before init because init copies paintStroke into both paints.
    readAttributes(context, attrs);
    init();
  }

  public WaveformViewSeek(Context context) {
    this(context, null);
  }

  public WaveformViewSeek(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Defaults apply only when an attribute set is given; otherwise bar width, separator and
    // stroke stay 0.
    if (attrs != null) {
      final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveformView);

      // getDimension returns pixels, and the 3 and 1 defaults are used as pixels too; rounding
      // turns, for example, 2.6 px into a 3 px bar.
      this.barWidth = Math.round(typedArray.getDimension(R.styleable.WaveformView_barSize,
              DEFAULT_BAR_SIZE));
      this.barSeparator = Math.round(typedArray.getDimension(R.styleable.WaveformView_barSeparator,
              DEFAULT_BAR_SEPARATOR));
      this.paintStroke = typedArray.getDimension(R.styleable.WaveformView_paintStroke,
              DEFAULT_PAINT_STROKE);

      typedArray.recycle();
    }
  }

  public void setData(List<Double> data) {
    this.sampleList = data;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w == 0 || h == 0) {
      return;
    }
    this.width = w;
    this.height = h;

    int barChunk = this.barWidth + this.barSeparator;
    // Integer division drops a partial slot: a width of 402 with 3 px bars and 1 px gaps gives 100
    // bars.
    this.barItemNum = (width / barChunk);

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (this.width == 0 || this.height == 0 || sampleList.isEmpty()) {
      // Dont draw if width and height spaces are not set.
      return;
    }
    int leftPosition = 0;
    for (int i = 0; i < this.barItemNum; i++) {
      final int value = getValueFromList(i);
      // Centres the bar vertically: a height of 100 and a value of 40 give top 30 and bottom 70.
      final int topPosition = (this.height - value) / HALF;
      this.barRect.set(leftPosition, topPosition, leftPosition + this.barWidth,
          topPosition + value);
      canvas.drawRect(this.barRect, this.seekPaint);
      leftPosition += this.barWidth + this.barSeparator;
    }
    // The marker sits markerSize pixels in from the right edge, for example 6 px at density 3.
    canvas.drawLine(this.width - this.markerSize, 0, this.width - this.markerSize, this.height,
        this.markerPaint);
  }

  private int getValueFromList(int i) {
    int result = 0;
    if (i < this.sampleList.size()) {
      // Sample values are used as bar heights in pixels, truncated toward zero, so 12.9 becomes
      // 12; slots past the end of the list get height 0.
      result = sampleList.get(i).intValue();
    }
    return result;
  }

  private void init() {
    this.seekColor = getResources().getColor(R.color.leeo_blue);
    this.markColor = getResources().getColor(R.color.dark_grey);

    this.scale = getResources().getDisplayMetrics().density;
    this.markerSize = DEFAULT_MARK_SIZE * this.scale;

    this.seekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.seekPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.seekPaint.setStrokeWidth(this.paintStroke);
    this.seekPaint.setColor(this.seekColor);

    this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.markerPaint.setStrokeWidth(this.paintStroke);
    this.markerPaint.setColor(this.markColor);

    this.barRect = new Rect();
  }

  @Override
  public void onDataReady(List<Double> data) {
    sampleList = data;
    invalidate();
  }
}
