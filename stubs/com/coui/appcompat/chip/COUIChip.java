// Stand-in for the vendor COUI chip: a checkable Material chip.
package com.coui.appcompat.chip;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;

public class COUIChip extends Chip {
    public COUIChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckable(true);
    }
}
