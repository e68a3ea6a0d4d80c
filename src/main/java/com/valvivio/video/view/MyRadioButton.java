package com.valvivio.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab of the home screen's tab bar.
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
