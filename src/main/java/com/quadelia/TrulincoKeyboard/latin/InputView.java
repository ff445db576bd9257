package com.quadelia.TrulincoKeyboard.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root view of the keyboard, inflated from input_view.xml.
 */
public class InputView extends LinearLayout {
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
