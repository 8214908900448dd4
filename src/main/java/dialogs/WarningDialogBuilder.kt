package dialogs

import android.content.Context
import com.coui.appcompat.dialog.COUIAlertDialogBuilder

/** A dialog builder in the warning style (its destructive button stands out). */
class WarningDialogBuilder(context: Context, style: Int) : COUIAlertDialogBuilder(context, style)
