// Stand-in for the vendor COUI single-button wrapper: keeps a big button at its width share of the
// screen (type 6: the whole width less the side margins) across configuration changes.
package com.coui.appcompat.button;

import android.content.res.Configuration;
import android.view.ViewGroup;

public class SingleButtonWrap {
    private final COUIButton processView;
    private final int type;

    public SingleButtonWrap(COUIButton button, int type) {
        this.processView = button;
        this.type = type;
        onConfigurationChanged(button.getResources().getConfiguration());
    }

    public COUIButton getProcessView() {
        return processView;
    }

    public void onConfigurationChanged(Configuration configuration) {
        float density = processView.getResources().getDisplayMetrics().density;
        int width = (int) ((configuration.screenWidthDp - 2 * 24) * density);
        ViewGroup.LayoutParams params = processView.getLayoutParams();
        if (params != null && width > 0) {
            params.width = width;
            processView.setLayoutParams(params);
        }
    }
}
