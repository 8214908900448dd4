// Stand-in for the vendor COUI alert dialog builder: the androidx AlertDialog builder it resembles.
package com.coui.appcompat.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The vendor builder restyles the shown dialog's views; the plain dialog keeps its own. */
    public void updateViewAfterShown() {
    }
}
