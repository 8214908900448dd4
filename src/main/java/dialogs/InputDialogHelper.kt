package dialogs

import android.app.Activity
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cache.init.StringIds
import com.coui.appcompat.dialog.COUIAlertDialogBuilder

/**
 * A dialog with one text field (`input_edit` in the given layout); confirm is enabled only while
 * the field holds more than blanks.
 */
class InputDialogHelper {
    private var dialog: AlertDialog? = null
    private var inputView: EditText? = null

    fun createDialog(
        activity: Activity,
        layoutId: Int,
        listener: InputDialogListener,
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
    ): AlertDialog {
        val content = LayoutInflater.from(activity).inflate(layoutId, null)
        inputView = content.findViewById(StringIds.input_edit)
        return COUIAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setView(content)
            .setNegativeButton(cancelText) { _, _ -> listener.onCancel() }
            .setPositiveButton(confirmText) { _, _ -> listener.onConfirm() }
            .create()
            .also { dialog = it }
    }

    /** Shows the dialog with the hint, the keyboard up when asked. */
    fun attachDialog(dialog: AlertDialog?, showKeyboard: Boolean, hint: String) {
        dialog ?: return
        val input = inputView
        input?.hint = hint
        if (showKeyboard) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        dialog.show()
        val confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirm.isEnabled = !input?.text.isNullOrBlank()
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                confirm.isEnabled = !s.isNullOrBlank()
            }
        })
        input?.requestFocus()
    }

    fun getInputView(): EditText? = inputView

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
