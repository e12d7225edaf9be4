/*
 * Extends CompoundButton with a custom-drawn track and thumb placed at the right edge, beside the
 * text that the superclass lays out within a widened right padding. thumbPosition runs from 0
 * (off) to 1 (on). setChecked either sets it directly or animates it, and onDraw uses it both to
 * place the thumb and to blend the track from offColor to onColor. The listener is mirrored in a
 * field, so setCheckedWithoutNotification can detach and restore it.
 */
package com.renrinex.common.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.renrinex.R;

/**
 * An on/off switch drawn at the right end of the view, after its text. The thumb slides over
 * the animation duration when the state changes on a laid-out view.
 */
public class SwitchButton extends CompoundButton {
    private static final long DEFAULT_ANIMATION_DURATION = 250;
    private static final float SWITCH_WIDTH_DP = 48f;
    private static final float SWITCH_HEIGHT_DP = 28f;
    private static final float THUMB_MARGIN_DP = 3f;
    private static final float TEXT_GAP_DP = 8f;
    private static final int DISABLED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private float switchWidth;
    private float switchHeight;
    private float thumbMargin;
    private float textGap;
    private int onColor;
    private int offColor;
    private long animationDuration = DEFAULT_ANIMATION_DURATION;
    // Not initialised here: CompoundButton's constructor already calls setChecked.
    private float thumbPosition;
    private ValueAnimator animator;
    private boolean skipAnimation;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        switchWidth = SWITCH_WIDTH_DP * density;
        switchHeight = SWITCH_HEIGHT_DP * density;
        thumbMargin = THUMB_MARGIN_DP * density;
        textGap = TEXT_GAP_DP * density;
        onColor = getResources().getColor(R.color.leeo_blue);
        offColor = getResources().getColor(R.color.light_grey);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setMinHeight((int) switchHeight);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setCheckedImmediately(boolean checked) {
        // The flag is read inside setChecked, so it must be set before the call and cleared after
        // it.
        skipAnimation = true;
        setChecked(checked);
        skipAnimation = false;
    }

    /**
     * Changes the state without calling the OnCheckedChangeListener.
     */
    public void setCheckedWithoutNotification(boolean checked) {
        // Going through super keeps the stored listener field intact for the restore after
        // setChecked.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // This field copy is what setCheckedWithoutNotification puts back.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        final float target = checked ? 1f : 0f;
        if (animator != null) {
            // Cancelling leaves thumbPosition wherever the running animation had reached, so a
            // quick toggle back animates from that midway point.
            animator.cancel();
        }
        // During CompoundButton's constructor this branch is always taken. The view is not laid
        // out yet, and animationDuration still holds 0 because field initialisers have not run.
        if (skipAnimation || !isLaidOut() || animationDuration <= 0) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public int getCompoundPaddingRight() {
        int gap = TextUtils.isEmpty(getText()) ? 0 : (int) textGap;
        // Reserving the switch width, plus the gap when there is text, in the compound padding
        // keeps the text from running under the switch. Example: at density 2 with text, this adds
        // 96 + 16 = 112 px.
        return super.getCompoundPaddingRight() + (int) switchWidth + gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = isEnabled() ? 255 : DISABLED_ALPHA;
        // The track is right-aligned against the right padding and vertically centred, so it lies
        // inside the area reserved by getCompoundPaddingRight.
        float right = getWidth() - getPaddingRight();
        float top = (getHeight() - switchHeight) / 2f;
        float halfHeight = switchHeight / 2f;
        trackRect.set(right - switchWidth, top, right, top + switchHeight);

        paint.setColor((Integer) colorEvaluator.evaluate(thumbPosition, offColor, onColor));
        // Alpha is set after the colour because setColor replaces it.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(trackRect, halfHeight, halfHeight, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        // The thumb centre travels from one half-height to switchWidth minus one half-height. At
        // density 1 that is 14 to 34 px from the track's left edge, with a thumb radius of 14 − 3
        // = 11 px.
        float thumbX = trackRect.left + halfHeight + thumbPosition * (switchWidth - switchHeight);
        canvas.drawCircle(thumbX, top + halfHeight, halfHeight - thumbMargin, paint);
    }
}
