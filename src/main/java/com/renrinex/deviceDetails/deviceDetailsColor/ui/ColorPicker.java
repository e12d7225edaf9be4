/*
 * Draws a round color wheel and lets the user pick a hue and saturation by touch. The view has no
 * size during construction, so a one-shot layout listener waits for it. It then builds an
 * HSVColorPicker that maps between pixels and Hsv values, creates the hue sweep and white radial
 * shaders, and places the marker at the start color. Each touch event recolors the marker and
 * redraws, but only lifting or cancelling the touch reports the color to the listener. Brightness
 * comes from the mapper's lock value of 1.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class ColorPicker extends View {
    private static final float DEFAULT_PICKER_BOARDER_SIZE = 1.2f;
    /**
     * Marker radius and margin are in dp. scaleDefaultValues multiplies them by screen density, so
     * on a 2.0 density screen the radius becomes 50 px.
     */
    private static final int DEFAULT_PICKER_SIZE = 25;
    private static final int DEFAULT_PICKER_MARGIN = 2;


    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorChangeListener {
        void onColorChange(Hsv hsv);
    }

    private OnColorChangeListener listener;

    private int viewWidth, viewHeight;
    private int centerWidth, centerHeight;


    private float scaledPickerSize;
    private float scaledPickerMargin;

    private RadialGradient radialGradient;
    private Hsv startColor;

    private SweepGradient sweepGradient = null;
    /**
     * The stops have null positions, so the seven colors are spaced evenly around the centre, a
     * sixth of a turn apart. The final red closes the circle.
     */
    private int[] hueStops = new int[]{
            Color.argb(254, 255, 0, 0),   // Red
            Color.argb(254, 255, 0, 255), // Magenta
            Color.argb(254, 0, 0, 255),   // Blue
            Color.argb(254, 0, 255, 255), // Cyan
            Color.argb(254, 0, 255, 0),   // Green
            Color.argb(254, 255, 255, 0), // Yellow
            Color.argb(254, 255, 0, 0)    // Red (again)
    };

    /**
     * A value of -1 means no marker position has been set yet. onDraw skips the marker until both
     * coordinates are zero or more.
     */
    private int touchX = -1,touchY = -1;
    private boolean ignoreTouch = false;

    private HSVColorPicker hsvColorPicker;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //initialize size of the picker
        scaleDefaultValues();
        //initialize paints
        initPaint();
        // Sizing, the mapper and the shaders all wait for the first layout. The listener removes
        // itself, so later layouts do not reset the marker position.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // the target object is now inflated and measured.
                viewWidth = getWidth();
                viewHeight = getHeight();

                centerWidth = viewWidth / 2;
                centerHeight = viewHeight / 2;

                initHelpers();
                initShaders();

                // Only a color passed to setStartPosition before this first layout is placed here.
                // A null start color leaves the marker hidden.
                setPickerPosition(startColor);
            }
        });

    }

    public void setStartPosition(Hsv color) {
        startColor = color;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private void scaleDefaultValues() {
        float density = getResources().getDisplayMetrics().density;
        scaledPickerSize = DEFAULT_PICKER_SIZE * density;
        scaledPickerMargin = DEFAULT_PICKER_MARGIN * density;
    }

    private void initHelpers() {
        // The mapper's width is the view width minus the scaled margin, while its height is the
        // full view height.
        hsvColorPicker= new HSVColorPicker(viewWidth - scaledPickerMargin, viewHeight, 1.0);
    }

    /**
     * Both gradients are centred in the view. The white radial gradient's radius is half the view
     * width.
     */
    private void initShaders() {
        //Hue shader
        sweepGradient = new SweepGradient(centerWidth, centerHeight, hueStops, null);
        // White shader
        radialGradient = new RadialGradient(centerWidth, centerHeight, centerWidth, whiteStops(), null, Shader.TileMode.CLAMP);

    }

    private void initPaint() {
        setShaderPaint();
        setCircleFillPaint();
        setCirclePickerPaint();
    }

    private void setShaderPaint() {
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    private void setCircleFillPaint() {
        circleFillPaint.setAntiAlias(true);
        circleFillPaint.setStyle(Paint.Style.FILL);
    }

    private void setCirclePickerPaint() {
        float scaledBoarderSize = DEFAULT_PICKER_BOARDER_SIZE * getResources().getDisplayMetrics().density;
        circleStrokePaint.setAntiAlias(true);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(scaledBoarderSize);
        circleStrokePaint.setColor(Color.BLACK);
    }


    /**
     * This needs the first layout to have run, because hsvColorPicker is only created there. A
     * null color is ignored.
     */
    public void setPickerPosition(Hsv color) {
        if (color != null) {
            updatePickedPosition(hsvColorPicker.point_for_color(color));
            updatePickedColor(color);
        }
    }

    private void updatePickedPosition(PointF point) {
        touchX = (int) point.x;
        touchY = (int) point.y;
    }


    /**
     * Builds 20 evenly spaced white stops whose alpha is (1 - i²)², so the centre is opaque and
     * the edge fades out. At i = 0.5 the alpha is 0.5625, which gives 143 of 255. HSVColorPicker's
     * curvedSaturation uses 1 - (1 - d²)², so the saturation read at a distance matches the white
     * shown there.
     */
    private int[] whiteStops() {
        int indexCounter = 0;
        int[] result = new int[20];
        for (float i = 0; i < 1; i += 0.05) {
            double alpha = Math.pow(1 - Math.pow(i, 2), 2);
            result[indexCounter] = Color.argb((int) (255 * alpha), 255, 255, 255);
            indexCounter++;
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        // The context must be an Activity, or the cast throws. The call switches the host window's
        // pixel format to RGBA_8888.
        super.onAttachedToWindow();
        ((Activity) getContext()).getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hue sweep is painted over the whole view first, then the white circle on top. This
        // order leaves pure hues at the rim and white at the centre.
        paint.setShader(sweepGradient);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setShader(radialGradient);
        canvas.drawCircle(centerWidth, centerHeight, centerWidth, paint);

        if (touchX >= 0 && touchY >= 0) {
            canvas.drawCircle(touchX, touchY, scaledPickerSize, circleFillPaint);
            canvas.drawCircle(touchX, touchY, scaledPickerSize, circleStrokePaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ignoreTouch) {
            // Positions are truncated to ints and then clamped. With a width of 1000, an x of 1005
            // becomes 998 and an x of -3 becomes 0.
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            //keep the touch point inside the view bounds
            if (touchX < 0) touchX = 0;
            else if (touchX >= viewWidth) touchX = viewWidth - 2;
            if (touchY < 0) touchY = 0;
            else if (touchY >= viewHeight) touchY = viewHeight - 2;

            // Every event while touching moves and recolors the marker. Only UP or CANCEL reaches
            // the listener, so dragging does not report intermediate colors.
            boolean stopPicking = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            Hsv newColor = hsvColorPicker.color_at_point(new PointF(touchX, touchY));
            updatePickedColor(newColor);
            if (stopPicking) {
                onStopColorPicking(newColor);
            }
        }
        // Returns true even when touches are ignored, so the event is consumed by this view and
        // the gesture keeps coming here.
        return true;
    }

    private void updatePickedColor(Hsv newColor) {
        // toColor fixes brightness at 1, so the marker always shows the full-brightness color.
        circleFillPaint.setColor(newColor.toColor());
        invalidate();
    }

    private void onStopColorPicking(Hsv newColor) {
        notifyColorChange(newColor);
    }

    private void notifyColorChange(Hsv color) {
        if (listener != null) {
            listener.onColorChange(color);
        }
    }

    /**
     * Reads the color under the marker rather than a stored value. Before any position is set,
     * this maps the point (-1, -1).
     */
    public Hsv getCurrentColor() {
        return hsvColorPicker.color_at_point(new PointF(touchX, touchY));
    }

    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    public boolean isIgnoreTouch() {
        return ignoreTouch;
    }
}
