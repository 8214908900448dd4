/*
 * Shows a non-cancelable confirmation dialog on each resume while ExitChecker reports status 1,
 * and sets the screen orientation from the UI config status on create and on every configuration
 * change. It also offers a back callback for API 33 and later. initBackCallback must run before
 * registerBackCallback, which does nothing while the callback is null. The registered flag keeps
 * register and unregister from running twice. Confirming calls ExitChecker.confirm, cancelling
 * finishes the activity, and onDestroy dismisses the dialog.
 */
package com.oplus.blacklistapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.statusbar.COUIStatusBarResponseUtil;
import com.coui.responsiveui.config.UIConfig;
import com.coui.responsiveui.config.a_2;
import com.oplus.blacklistapp.framework.baseui.BasicActivity;

import common.ExitChecker;
import common.StringIds;

import app.cache.init.StringArrayIds;

public abstract class BaseActivity extends BasicActivity implements COUIStatusBarResponseUtil.StatusBarClickListener {
    private static final String TAG = "BaseActivity";
    /**
     * Created lazily by showAlertDialog, reused on later resumes, then dismissed and set to null
     * in onDestroy.
     */
    public Dialog alertDialog = null;
    /**
     * Guards against registering or unregistering the same callback with the dispatcher twice.
     */
    public boolean backCallbackRegistered = false;
    public OnBackInvokedCallback backCallback = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        a_2.f(this).m(newConfig);
        super.onConfigurationChanged(newConfig);
        // Runs on every configuration change, so folding or unfolding re-picks the orientation.
        updateOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog shows again after returning to the activity for
        // as long as the status stays 1.
        showAlertDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog = this.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.alertDialog = null;
        }
    }

    /**
     * Subclasses return true to make a back gesture only log instead of finishing.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void initBackCallback() {
        // OnBackInvokedCallback exists only from API 33, so on older levels the field stays null
        // and register and unregister do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.backCallback = () -> onBackInvoked();
        }
    }

    public final void onBackInvoked() {
        if (shouldInterceptBack()) {
            Log.i(TAG, "initBackCallback: 用户触发返回手势");
        } else {
            finish();
        }
    }

    public void registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.backCallback != null && !this.backCallbackRegistered) {
            // PRIORITY_OVERLAY puts this callback ahead of callbacks registered at default
            // priority.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, this.backCallback);
            this.backCallbackRegistered = true;
        }
    }

    public void unregisterBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.backCallback != null && this.backCallbackRegistered) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
            this.backCallbackRegistered = false;
        }
    }

    public final void showAlertDialog(final Activity activity) {
        final ExitChecker exitChecker = ExitChecker.getInstance();
        // Any status other than 1 skips the dialog entirely.
        if (exitChecker.getStatus(activity) != 1) {
            return;
        }
        COUIAlertDialogBuilder builder = null;
        // The dialog is built once and reused on later resumes
        if (this.alertDialog == null) {
            final String appName = activity.getString(StringIds.appName);
            builder = new COUIAlertDialogBuilder(activity);
            // Back presses and outside taps cannot dismiss it, so the user must pick a button.
            builder.setCancelable(false);
            builder.setTitle(activity.getString(StringArrayIds.dialogTitle, appName));
            builder.setMessage(activity.getString(StringArrayIds.dialogMessage, appName));
            DialogInterface.OnClickListener positiveListener = (dialogInterface, i) -> onConfirmClicked(exitChecker, activity, dialogInterface, i);
            DialogInterface.OnClickListener negativeListener = (dialogInterface, i) -> onCancelClicked(activity, dialogInterface, i);
            builder.setPositiveButton(activity.getString(StringArrayIds.positiveButton), positiveListener);
            builder.setNegativeButton(activity.getString(android.R.string.cancel), negativeListener);
            this.alertDialog = builder.create();
        }
        this.alertDialog.show();
        // builder is non-null only on the call that created the dialog, so updateViewAfterShown
        // runs once, right after the first show.
        if (builder != null) {
            builder.updateViewAfterShown();
        }
    }

    /**
     * Records the confirmation through the checker and dismisses the dialog, leaving the activity
     * open.
     */
    public static void onConfirmClicked(ExitChecker exitChecker, Activity activity, DialogInterface dialog, int which) {
        exitChecker.confirm(activity);
        dialog.dismiss();
    }

    /**
     * Declining finishes the activity, so its content stays out of reach without confirming.
     */
    public static void onCancelClicked(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    public final void updateOrientation() {
        UIConfig uiConfig = a_2.f(this).k();
        UIConfig.Status status = uiConfig.e();
        // Follow the user's rotation when unfolded, otherwise ignore the sensor
        if (status == UIConfig.Status.UNFOLD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            // Any status other than UNFOLD locks out sensor rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * Status bar clicks are ignored here unless a subclass overrides this.
     */
    @Override
    public void onStatusBarClicked() {
    }
}
