/*
 * A Button that sets its typeface from the button_font XML attribute. Every constructor ends in
 * the three-argument one, which passes borderlessButtonStyle to super whatever defStyle it
 * receives, then calls initFont.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.renrinex.R;

public class LeeoRoundedButton extends Button {

    public LeeoRoundedButton(Context context) {
        this(context, null);
    }

    public LeeoRoundedButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public LeeoRoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        initFont(attrs);
    }

    /**
     * Set specific font type that should be use with this TextView
     */
    private void initFont(AttributeSet attrs) {
        // With null attrs the default typeface stays. An absent attribute reads as 6, and
        // FontManager maps that number to the Typeface applied here.
        if (attrs != null) {
            int[] textSizeAttr = new int[]{R.attr.button_font};
            TypedArray ta = getContext().obtainStyledAttributes(attrs, textSizeAttr);
            int fontType = ta.getInt(0, 6);
            ta.recycle();
            Typeface tf = FontManager.getManager(getContext()).getFont(fontType);
            setTypeface(tf);
        }
    }
}
