/*
 * Wraps the platform picker under other names: setRange, setCurrent and getCurrent pass straight
 * to the min, max and value calls, and setFormatter adapts the nested Formatter to the platform
 * one.
 */
package com.Telnorex.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform picker under the names DialogRappel uses.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface Formatter {
        String toString(int value);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormatter(final Formatter formatter) {
        super.setFormatter(new android.widget.NumberPicker.Formatter() {
            public String format(int value) {
                return formatter.toString(value);
            }
        });
    }

    /**
     * The platform throws for a negative minimum; min is set before max here.
     */
    public void setRange(int min, int max) {
        setMinValue(min);
        setMaxValue(max);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }
}
