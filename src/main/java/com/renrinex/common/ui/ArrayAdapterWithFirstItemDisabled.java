/*
 * A spinner adapter whose first entry is shown but cannot be picked, and is drawn in its own
 * color. Items come from a string-array resource or a String array. Every row, closed or dropped
 * down, gets the regular font from FontManager, a left padding and vertical centering, and is then
 * colored by its position.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ArrayRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrinex.R;

/**
 * An {@link ArrayAdapter} which disables the first item in the array.
 */
public class ArrayAdapterWithFirstItemDisabled extends ArrayAdapter<CharSequence> {

    /**
     * Text color for position 0; it stays 0, which is fully transparent, until setFirstItemColor
     * is called.
     */
    private int firstItemColor;
    private int defaultItemColor = Color.BLACK;
    private int defaultViewPadding;

    public ArrayAdapterWithFirstItemDisabled(Context context, @LayoutRes int resource, @ArrayRes int resId) {
        // The adapter is built empty so the text array can be loaded through the adapter's context
        // and added afterwards.
        super(context, resource);
        addAll(getContext().getResources().getTextArray(resId));
        initDefaultValues(context);
    }

    public ArrayAdapterWithFirstItemDisabled(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        initDefaultValues(context);
    }

    private void initDefaultValues(Context context) {
        // Read once here and reused for every row, in both constructors.
        defaultViewPadding = context.getResources().getDimensionPixelSize(R.dimen.default_view_padding);
    }

    public void setFirstItemColor(int color) {
        firstItemColor = color;
    }

    public void setDefaultItemColor(int color) {
        defaultItemColor = color;
    }

    public int getFirstItemColor() {
        return firstItemColor;
    }

    public int getDefaultItemColor() {
        return defaultItemColor;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is disabled, so it shows in the drop-down list but cannot be selected there.
        return position != 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast needs a layout resource whose root view is a TextView.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        setupTextView(v);

        // Both branches set a color because a recycled view may still carry the other kind of
        // row's color.
        if (position == 0) {
            v.setTextColor(firstItemColor);
        } else {
            v.setTextColor(defaultItemColor);
        }

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styled the same way as the drop-down rows, so the closed spinner shows the same font,
        // padding and colors.
        TextView v = (TextView) super.getView(position, convertView, parent);
        setupTextView(v);

        if (position == 0) {
            v.setTextColor(firstItemColor);
        } else {
            v.setTextColor(defaultItemColor);
        }

        return v;
    }

    private void setupTextView(TextView v) {
        v.setTypeface(FontManager.getManager(getContext()).getFont(FontManager.MAVEN_PRO_REGULAR));
        // Only the left edge is padded; the other three edges are set to zero.
        v.setPadding(defaultViewPadding, 0, 0, 0);
        v.setGravity(Gravity.CENTER_VERTICAL);
    }
}
