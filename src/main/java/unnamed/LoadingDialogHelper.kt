package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/** One loading dialog at a time, with its text. */
object LoadingDialogHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity, text: String) {
        dismiss()
        dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                this.text = text
                setPadding(48, 48, 48, 48)
            })
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
