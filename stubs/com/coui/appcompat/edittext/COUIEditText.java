// Stand-in for the vendor COUI edit text: the androidx AppCompatEditText.
package com.coui.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class COUIEditText extends AppCompatEditText {
    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
