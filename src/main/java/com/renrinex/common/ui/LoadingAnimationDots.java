package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.R;

/**
 * Dots loading animation which will start itself right after it attach to window
 */
public class LoadingAnimationDots extends LinearLayout {
    private static final String DOTS_SIGN = "\ue603";
    private static final int DEFAULT_NUMBER_OF_DOTS = 5;
    private static final int ANIMATION_CHANGE_RATE = 200; // In milis

    // Android view components
    private Handler handler;
    private TextView dotAnimation;

    // Custom animation params
    private int animationCounter = 0;
    private int dotNumber = 0;
    private int dotColor;
    private SpannableString spannableText;
    private String dotText = "";
    private boolean animationRunning = false;

    public LoadingAnimationDots(Context context) {
        this(context, null);
    }

    public LoadingAnimationDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingAnimationDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Simple init of class
     */
    private void init(Context context, AttributeSet attrs) {
        handler = new Handler();
        initializeLayoutBasics(context, attrs);
        setupDotText();
    }

    /**
     * Custom method to inflate class and get custom attributes
     */
    private void initializeLayoutBasics(Context context, AttributeSet attr) {
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_dot_loading_animation, this);

        // Without attrs, dotNumber stays 0 and dotColor stays 0, which is transparent, so no dots
        // are drawn.
        if (attr != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attr, R.styleable.LoadingAnimationDots, 0, 0);
            dotColor = a.getColor(0, Color.WHITE);
            dotNumber = a.getInt(1, DEFAULT_NUMBER_OF_DOTS);
            a.recycle();
        }
    }

    /**
     * When we attach it to the window we will automatically run the animation
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startDotAnimation();
    }

    /**
     * Stop animation when we detach view
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDotAnimation();
    }

    /**
     * Create standard text of dots from the view
     */
    private void setupDotText() {
        // Must follow attribute loading, since dotNumber sets how many glyphs are appended.
        for (int i = 0; i < dotNumber;i++){
            dotText += DOTS_SIGN;
        }
        dotAnimation = (TextView) findViewById(R.id.dot_animation);
        dotAnimation.setText(dotText);
    }

    /**
     * Stop animation dots
     */
    private void stopDotAnimation() {
        // Only clears the flag; an already posted callback still runs once more before the chain
        // ends.
        animationRunning = false;
    }

    /**
     * Start automatic dot animation
     */
    private void startDotAnimation() {
        // The guard stops a second attach from starting a parallel callback chain.
        if (!animationRunning) {
            animationRunning = true;
            runAnimation();
        }
    }

    /**
     * Run animation again
     */
    private void runAnimation() {
        // Each tick posts the next one every 200 ms while the flag stays set.
        if (animationRunning) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDotAnimation();
                    runAnimation();
                }
            }, ANIMATION_CHANGE_RATE);
        }
    }

    /**
     * Animation will check position of dot and if the dot in position that have to be colored then will do it in picek of text
     */
    private void updateDotAnimation() {
        // The counter runs from 0 to dotNumber inclusive. With 5 dots, values 0 to 4 colour one
        // dot each and 5 leaves every dot plain, so a cycle is six ticks.
        if (animationCounter > dotNumber) {
            animationCounter = 0;
        }

        ForegroundColorSpan fcsBlue;
        // A fresh span string each tick ensures only the one current dot is coloured.
        spannableText = new SpannableString(dotText);
        if (animationCounter < dotNumber) {
            fcsBlue = new ForegroundColorSpan(dotColor);
            spannableText.setSpan(fcsBlue, animationCounter, animationCounter+1, 0);
        }
        dotAnimation.setText(spannableText);

        animationCounter ++;
    }

}
