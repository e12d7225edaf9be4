/*
 * A RadioButton that sets its typeface from the radio_text_font XML attribute. The shorter
 * constructors chain to the three-argument one, which calls initFont after super so the chosen
 * font replaces the style's.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.renrinex.R;

public class LeeoRadioButton  extends RadioButton {

    public LeeoRadioButton(Context context) {
        this(context, null);
    }

    public LeeoRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public LeeoRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    /**
     * Set specific font type that should be use with this TextView
     */
    private void initFont(AttributeSet attrs) {
        // With null attrs the default typeface stays. An absent attribute reads as 6, which
        // FontManager turns into a Typeface; the TypedArray is recycled right after reading.
        if (attrs != null) {
            int[] textSizeAttr = new int[]{R.attr.radio_text_font};
            TypedArray ta = getContext().obtainStyledAttributes(attrs, textSizeAttr);
            int fontType = ta.getInt(0, 6);
            ta.recycle();
            Typeface tf = FontManager.getManager(getContext()).getFont(fontType);
            setTypeface(tf);
        }
    }
}
