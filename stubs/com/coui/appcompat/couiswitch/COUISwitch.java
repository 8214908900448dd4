// Stand-in for the vendor COUI switch: the androidx SwitchCompat.
package com.coui.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        setHapticFeedbackEnabled(enabled);
    }
}
