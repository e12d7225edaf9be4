/*
 * Hosts a tall vertical gradient background, and only a slice of it shows, chosen by moving the
 * whole view up or down. The constructor builds a PaintDrawable whose shader factory rebuilds the
 * gradient for the drawable's current size, then sets it as the background. onMeasure recomputes
 * frameHeight and viewHeight from the height spec. It then reapplies the stored position, so a
 * position set before measuring takes effect once an exact height arrives.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GradientBackground extends RelativeLayout {

    public static final int SYSTEM_STATUS_BAR_SIZE = 50; // Always in dp even on big resolution
    public static final int SYSTEM_BOTTOM_BAR_SIZE = 80; // Always in dp even on big resolution
    /**
     * With an EXACTLY height spec the measured height is multiplied by this, so the gradient spans
     * eight frames.
     */
    public static final int GRADIENT_MULTIPLIER_SIZE = 8;

    private static final String GRADIENT_COLOR_COLD_BOTTOM = "#3389D1";
    private static final String GRADIENT_COLOR_COLD_TOP = "#4CA7E8";
    private static final String GRADIENT_COLOR_CHILL = "#47AAD7";
    private static final String GRADIENT_COLOR_COMFORTABLE_BOTTOM = "#56CAC2";
    private static final String GRADIENT_COLOR_COMFORTABLE_TOP = "#A6CB65";
    private static final String GRADIENT_COLOR_WARM_BOTTOM = "#E9B541";
    private static final String GRADIENT_COLOR_WARM_TOP = "#FC9737";
    private static final String GRADIENT_COLOR_HOT_BOTTOM = "#F27231";
    private static final String GRADIENT_COLOR_HOT_TOP = "#F24424";
    private static final String GRADIENT_COLOR_GRADIENT_START = "#8fd1ff";
    private static final String GRADIENT_COLOR_GRADIENT_END = "#43a7ec";

    /**
     * Read once in the constructor; it converts the dp bar sizes to pixels in onMeasure.
     */
    private final float density;

    private PaintDrawable paintDrawable;

    private int viewHeight;
    private int frameHeight;
    /**
     * Kept so onMeasure can reapply the offset whenever the heights change.
     */
    private float lastBackgroundPosition;

    public GradientBackground(Context context) {
        this(context, null, 0);
    }

    public GradientBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        initGradientBackground();
        setGradientBackground();
    }

    /**
     * translationY = position - (viewHeight - frameHeight). With a 1000 px spec and density 2,
     * frameHeight = 1100 and viewHeight = 9280, a difference of 8180. Position 0 gives -8180,
     * which shows the bottom of the gradient. Position 8180 gives 0, which shows the top. Before
     * the first measure both heights are 0, so the translation equals the position.
     */
    public void setGradientPosition(float position) {
        lastBackgroundPosition = position;
        int positionChanged = (viewHeight - frameHeight);
        setTranslationY(-(positionChanged - position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // frameHeight adds the status bar allowance and viewHeight adds the bottom bar allowance;
        // the int cast truncates any fraction.
        frameHeight = (int)(MeasureSpec.getSize(heightMeasureSpec) + (density * SYSTEM_STATUS_BAR_SIZE));
        viewHeight = (int) ((MeasureSpec.getSize(heightMeasureSpec) + (density * SYSTEM_BOTTOM_BAR_SIZE)));

        // Only an exact spec enlarges the view and reapplies the position; under other modes the
        // view is just the spec size plus the bottom allowance.
        if(measureHeightMode == MeasureSpec.EXACTLY) {
            viewHeight *= GRADIENT_MULTIPLIER_SIZE;
            setGradientPosition(lastBackgroundPosition);
        }

        // Width is taken from the spec size whatever its mode.
        setMeasuredDimension(measureWidth, viewHeight);
    }

    private void initGradientBackground() {
        paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        // The factory receives the drawable's width and height. It spans the eleven colours from
        // y=0 to the full height, hot at the top and cold near the bottom, spaced evenly because
        // positions are null, and REPEAT tiles past the ends.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int x1, int y1) {
                return new LinearGradient(0, 0, 0, y1, new int[] {
                        Color.parseColor(GRADIENT_COLOR_HOT_TOP),
                        Color.parseColor(GRADIENT_COLOR_HOT_BOTTOM),
                        Color.parseColor(GRADIENT_COLOR_WARM_TOP),
                        Color.parseColor(GRADIENT_COLOR_WARM_BOTTOM),
                        Color.parseColor(GRADIENT_COLOR_COMFORTABLE_TOP),
                        Color.parseColor(GRADIENT_COLOR_COMFORTABLE_BOTTOM),
                        Color.parseColor(GRADIENT_COLOR_CHILL),
                        Color.parseColor(GRADIENT_COLOR_COLD_TOP),
                        Color.parseColor(GRADIENT_COLOR_COLD_BOTTOM),
                        Color.parseColor(GRADIENT_COLOR_GRADIENT_END),
                        Color.parseColor(GRADIENT_COLOR_GRADIENT_START)
                }, null, Shader.TileMode.REPEAT);
            }
        };
        paintDrawable.setShaderFactory(shaderFactory);
    }

    /**
     * Runs after initGradientBackground, so paintDrawable is already built.
     */
    private void setGradientBackground() {
        setBackground(paintDrawable);
    }

}
