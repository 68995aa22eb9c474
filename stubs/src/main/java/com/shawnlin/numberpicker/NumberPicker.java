// Stand-in for the com.shawnlin number-picker library (no registry here serves that build; the later
// io.github.ShawnLin013 build needs AndroidX, which this support-library app does not carry):
// Android's own NumberPicker, set to 1..30 (no custom XML attributes are read).
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 30;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(MIN_VALUE);
        setMaxValue(MAX_VALUE);
    }
}
