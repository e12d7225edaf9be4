/*
 * Draws a red upward-pointing triangle sitting on a red rectangle, with white text centred in the
 * rectangle, like a speech bubble whose pointer faces up. init fixes the paints and the
 * density-scaled sizes once. Each onMeasure recomputes the rectangle, the text box and the
 * triangle from the measured size. onDraw only paints those cached shapes, so it depends on a
 * measure pass having run first.
 */
package com.renrinex.alertHistory.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renrinex.R;
import com.renrinex.common.ui.FontManager;

public class ArrowUpShape extends View {
    /**
     * Height of the pointer and top offset of the rectangle, in dp; init multiplies it by the
     * screen density.
     */
    private static final int BOX_MARGIN_TOP = 12;
    /**
     * Half the base width of the pointer, in dp; the triangle spans this much on each side of the
     * centre.
     */
    private static final int BOX_POINTER_WIDTH = 12;
    private static final int TEXT_SIZE = 22;
    private static final int HALF = 2;
    /**
     * Starts empty so measuring and drawing work before setText is called.
     */
    private String displayText = "";

    private int width;
    private int height;
    private Paint shapePaint;
    private Paint textPaint;
    private Rect rect;
    private RectF bounds;

    private Path trianglePath;
    private int scaledMarginSize;
    private int scaledPointerSize;


    public ArrowUpShape(final Context context) {
        this(context, null);
    }

    public ArrowUpShape(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowUpShape(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(trianglePath, shapePaint);
        canvas.drawRect(rect, shapePaint);
        // The ascent is negative, so subtracting it moves the baseline down from the box top by
        // the text's ascent height, which keeps the glyphs inside bounds.
        canvas.drawText(displayText, bounds.left, bounds.top - textPaint.ascent(), textPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the measure mode, so the shapes fill exactly
        // the space offered.
        setSize(widthMeasureSpec, heightMeasureSpec);

        initBoxes();

        setTrianglePath();

        // Runs after the shapes are built; the view's own measured dimensions come from the
        // superclass, not from this method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        final float scale =  getResources().getDisplayMetrics().density;
        // For example, at density 2.0 both the margin and the pointer size become 24 px; the cast
        // truncates fractional pixels.
        scaledMarginSize = (int) (BOX_MARGIN_TOP * scale);
        scaledPointerSize = (int) (BOX_POINTER_WIDTH * scale);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(getResources().getColor(R.color.leeo_red));


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTypeface(FontManager.getManager(getContext()).getFont(6));
        textPaint.setTextSize(TEXT_SIZE * scale);
    }

    private Path getTrianglePath() {
        // With width 200 and both sizes 24, the peak is (100,0), the right corner (124,24) and the
        // left corner (76,24), so the base meets the rectangle's top edge.
        final Point pointerPeak = new Point(width / HALF, 0);
        final Point pointerRight = new Point(pointerPeak.x + scaledPointerSize, pointerPeak.y + scaledMarginSize);
        final Point pointerLeft = new Point(pointerPeak.x - scaledPointerSize, pointerRight.y);

        Path trianglePath = new Path();
        trianglePath.moveTo(pointerPeak.x, pointerPeak.y);
        trianglePath.lineTo(pointerRight.x, pointerRight.y);
        trianglePath.lineTo(pointerLeft.x, pointerLeft.y);

        return trianglePath;
    }

    private void setSize(final int widthMeasureSpec, final int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    private void initBoxes() {
        // The rectangle starts below the pointer's height, so the triangle fills the space above
        // it.
        rect = new Rect(0, scaledMarginSize, width, height);

        bounds = new RectF(rect);
        // right and bottom briefly hold the text's width and height, measured from the origin,
        // before left and top are shifted.
        bounds.right = textPaint.measureText(displayText, 0, displayText.length());
        bounds.bottom = textPaint.descent() - textPaint.ascent();
        // Centres the text horizontally; with a rectangle 200 wide and text 60 wide, left becomes
        // 70. The right and bottom edges are not moved, and onDraw only reads left and top.
        bounds.left += (rect.width() - bounds.right) / 2.0f;
        bounds.top += (rect.height() - bounds.bottom) / 2.0f;
    }

    private void setTrianglePath() {
        trianglePath = getTrianglePath();
    }

    /**
     * The new text is only centred at the next onMeasure, because bounds is computed there.
     */
    public void setText(String text) {
        displayText = text;
    }
}
