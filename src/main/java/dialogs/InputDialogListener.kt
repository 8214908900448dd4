/*
 * Two callbacks with no arguments, one for confirming and one for cancelling.
 */
package dialogs

interface InputDialogListener {
    fun onConfirm()

    fun onCancel()
}
