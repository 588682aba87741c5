/*
 * Keeps at most one LoadingDialog in a shared field; show closes any earlier one before opening
 * the next.
 */
package unnamed

import android.app.Activity
import com.garrilix.common.dialog.LoadingDialog

/** One loading dialog at a time, with its text. */
object LoadingDialogHelper {
    private var dialog: LoadingDialog? = null

    fun show(activity: Activity, text: String) {
        dismiss()
        dialog = LoadingDialog(activity, text, false, false).apply { show() }
    }

    fun dismiss() {
        dialog?.dismissDialog()
        // Cleared so the dismissed dialog, and the activity it was built with, are no longer held
        // here.
        dialog = null
    }
}
